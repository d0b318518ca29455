/*
 * Passes only threshold events to the move listener. The threshold and minValue become the
 * MapLocation, maxValue is passed as the Double argument, and condition is passed as the
 * MapBounds. Any other event is ignored.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.map.Rule
import app.map.ThresholdRule
import app.adapter.MapBounds
import app.adapter.MapLocation

internal class MapWebViewDelegateSetOnMapMoveListenerClosure(private val onMoveListener: (MapLocation, Double, MapBounds) -> Unit) :
    (Rule) -> Unit {
    override fun invoke(mapEvent: Rule) {
        if (mapEvent is ThresholdRule) {
            onMoveListener(
                MapLocation(mapEvent.threshold, mapEvent.minValue),
                mapEvent.maxValue,
                mapEvent.condition,
            )
        }
    }
}
