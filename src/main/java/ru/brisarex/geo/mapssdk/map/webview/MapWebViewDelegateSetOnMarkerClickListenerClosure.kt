/*
 * Reports only marker events to the listener, passing the marker id and a MapLocation built from
 * the marker's latitude and longitude.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.map.MapMarker
import app.map.Rule
import app.adapter.MapLocation

internal class MapWebViewDelegateSetOnMarkerClickListenerClosure(private val onCLickListener: (String, MapLocation) -> Unit) :
    (Rule) -> Unit {
    override fun invoke(mapEvent: Rule) {
        if (mapEvent is MapMarker) {
            onCLickListener(mapEvent.markerId, MapLocation(mapEvent.latitude, mapEvent.longitude))
        }
    }
}
