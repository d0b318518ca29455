package ru.brisarex.geo.mapssdk.map.webview

import events.ClickRule
import events.MapViewEvent
import app.adapter.MapLocation
import app.adapter.ScreenPoint

internal class MapWebViewDelegateSetOnMapClickListenerClosure(private val onCLickListener: (MapLocation, ScreenPoint) -> Unit) :
    (MapViewEvent) -> Unit {
    override fun invoke(mapEvent: MapViewEvent) {
        if (mapEvent is ClickRule) {
            onCLickListener(
                MapLocation(mapEvent.latitude, mapEvent.longitude),
                mapEvent.point
            )
        }
    }
}
