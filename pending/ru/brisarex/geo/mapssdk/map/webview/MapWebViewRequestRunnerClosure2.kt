package ru.brisarex.geo.mapssdk.map.webview

import request.RequestRunner
import transport.IceServerConfig
import transport.PeerSession

internal class MapWebViewRequestRunnerClosure2(private val view: MapWebView) : () -> RequestRunner {
    override fun invoke(): RequestRunner {
        val container = view.depsContainer() ?: throw NullPointerException()
        return RequestRunner(
            IceServerConfig(PeerSession()),
            container.mapConfig.value,
            container.errorDispatcher()
        )
    }
}
