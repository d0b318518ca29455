/*
 * Turns touch events into map clicks. The listener receives a MapLocation built from the event's
 * latitude and longitude, plus the event's screen point. Every other event type is ignored.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.map.TouchRule
import app.map.Rule
import app.adapter.MapLocation
import app.adapter.ScreenPoint

internal class MapWebViewDelegateSetOnMapClickListenerClosure(private val onCLickListener: (MapLocation, ScreenPoint) -> Unit) :
    (Rule) -> Unit {
    override fun invoke(mapEvent: Rule) {
        if (mapEvent is TouchRule) {
            onCLickListener(
                MapLocation(mapEvent.latitude, mapEvent.longitude),
                mapEvent.point
            )
        }
    }
}
