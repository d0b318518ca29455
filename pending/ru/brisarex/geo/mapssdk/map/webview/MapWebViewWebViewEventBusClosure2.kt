package ru.brisarex.geo.mapssdk.map.webview

import bus.WebViewEventBus

internal class MapWebViewWebViewEventBusClosure2(private val view: MapWebView) : () -> WebViewEventBus {
    override fun invoke(): WebViewEventBus {
        val container = view.depsContainer() ?: throw NullPointerException()
        return container.webViewEventBus.value
    }
}
