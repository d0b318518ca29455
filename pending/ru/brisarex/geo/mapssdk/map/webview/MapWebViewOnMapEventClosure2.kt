package ru.brisarex.geo.mapssdk.map.webview

import events.MapViewEvent

internal class MapWebViewOnMapEventClosure2(private val receiver: MapWebView) : (MapViewEvent) -> Unit {
    override fun invoke(mapEvent: MapViewEvent) {
        receiver.onMapEvent(mapEvent)
    }

}
