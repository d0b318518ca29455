/*
 * Builds a RequestRunner from the view's dependency container. It uses a new OkHttpClient on each
 * call, the container's current map config value and its error dispatcher.
 */
package ru.brisarex.geo.mapssdk.map.webview

import request.RequestRunner
import okhttp3.OkHttpClient

internal class MapWebViewRequestRunnerClosure2(private val view: MapWebView) : () -> RequestRunner {
    override fun invoke(): RequestRunner {
        // If the view has no dependency container, this throws NullPointerException and no runner
        // is built.
        val container = view.depsContainer() ?: throw NullPointerException()
        return RequestRunner(
            OkHttpClient(),
            container.mapConfig.value,
            container.errorDispatcher()
        )
    }
}
