/*
 * Returns the message handler held by the view's dependency container. It throws
 * NullPointerException if the view has no container yet.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.zoom.MapMessageHandler

internal class MapWebViewWebViewEventBusClosure2(private val view: MapWebView) : () -> MapMessageHandler {
    override fun invoke(): MapMessageHandler {
        val container = view.depsContainer() ?: throw NullPointerException()
        return container.webViewEventBus.value
    }
}
