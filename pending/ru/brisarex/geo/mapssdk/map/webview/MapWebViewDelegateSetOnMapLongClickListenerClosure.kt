package ru.brisarex.geo.mapssdk.map.webview

import events.LongClickRule
import events.MapViewEvent
import app.adapter.MapLocation
import app.adapter.ScreenPoint

internal class MapWebViewDelegateSetOnMapLongClickListenerClosure(private val onCLickListener: (MapLocation, ScreenPoint) -> Unit) :
    (MapViewEvent) -> Unit {
    override fun invoke(mapEvent: MapViewEvent) {
        if (mapEvent is LongClickRule) {
            onCLickListener(
                MapLocation(mapEvent.latitude, mapEvent.longitude),
                mapEvent.point
            )
        }
    }
}
