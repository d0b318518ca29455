/*
 * Passes the low and high values of closed-range events to the listener, in that order. Every
 * other event is ignored.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.map.ClosedRangeRule
import app.map.Rule

internal class MapWebViewDelegateSetOnZoomChangedListenerClosure(private val listener: (Double, Double) -> Unit) :
    (Rule) -> Unit {

    override fun invoke(mapEvent: Rule) {
        if (mapEvent is ClosedRangeRule) {
            listener(mapEvent.low, mapEvent.high)
        }
    }
}
