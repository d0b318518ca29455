/*
 * Reports only window events to the click listener, building a MapLocation from their start and
 * end. All other events are ignored.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.map.Rule
import app.map.WindowRule
import app.adapter.MapLocation

internal class MapWebViewDelegateSetOnClusterClickListenerClosure(private val onCLickListener: (MapLocation) -> Unit) :
    (Rule) -> Unit {
    override fun invoke(mapEvent: Rule) {
        if (mapEvent is WindowRule) {
            onCLickListener(MapLocation(mapEvent.start, mapEvent.end))
        }
    }
}
