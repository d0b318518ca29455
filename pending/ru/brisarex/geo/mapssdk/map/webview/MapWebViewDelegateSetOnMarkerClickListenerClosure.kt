package ru.brisarex.geo.mapssdk.map.webview

import app.map.MapMarker
import events.MapViewEvent
import app.adapter.MapLocation

internal class MapWebViewDelegateSetOnMarkerClickListenerClosure(private val onCLickListener: (String, MapLocation) -> Unit) :
    (MapViewEvent) -> Unit {
    override fun invoke(mapEvent: MapViewEvent) {
        if (mapEvent is MapMarker) {
            onCLickListener(mapEvent.markerId, MapLocation(mapEvent.latitude, mapEvent.longitude))
        }
    }
}
