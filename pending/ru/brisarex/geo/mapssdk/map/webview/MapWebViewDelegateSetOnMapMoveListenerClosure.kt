package ru.brisarex.geo.mapssdk.map.webview

import events.MapViewEvent
import app.map.ThresholdRule
import app.adapter.MapBounds
import app.adapter.MapLocation

internal class MapWebViewDelegateSetOnMapMoveListenerClosure(private val onMoveListener: (MapLocation, Double, MapBounds) -> Unit) :
    (MapViewEvent) -> Unit {
    override fun invoke(mapEvent: MapViewEvent) {
        if (mapEvent is ThresholdRule) {
            onMoveListener(
                MapLocation(mapEvent.threshold, mapEvent.minValue),
                mapEvent.maxValue,
                mapEvent.condition,
            )
        }
    }
}
