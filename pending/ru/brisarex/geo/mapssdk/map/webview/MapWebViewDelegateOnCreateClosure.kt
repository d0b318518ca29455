package ru.brisarex.geo.mapssdk.map.webview

import events.MapViewEvent

internal class MapWebViewDelegateOnCreateClosure(private val receiver: MapWebViewDelegate) : (MapViewEvent) -> Unit {
    override fun invoke(mapEvent: MapViewEvent) {
        receiver.onMapEvent(mapEvent)
    }

}
