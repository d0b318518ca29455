package ru.brisarex.geo.mapssdk.map.webview

import events.MapViewEvent
import app.map.WindowRule
import app.adapter.MapLocation

internal class MapWebViewDelegateSetOnClusterClickListenerClosure(private val onCLickListener: (MapLocation) -> Unit) :
    (MapViewEvent) -> Unit {
    override fun invoke(mapEvent: MapViewEvent) {
        if (mapEvent is WindowRule) {
            onCLickListener(MapLocation(mapEvent.start, mapEvent.end))
        }
    }
}
