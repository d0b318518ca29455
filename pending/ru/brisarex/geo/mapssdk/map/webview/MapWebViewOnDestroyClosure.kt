package ru.brisarex.geo.mapssdk.map.webview

import events.MapViewEvent

internal class MapWebViewOnDestroyClosure(private val receiver: MapWebView) : (MapViewEvent) -> Unit {
    override fun invoke(mapEvent: MapViewEvent) {
        receiver.onMapEvent(mapEvent)
    }

}
