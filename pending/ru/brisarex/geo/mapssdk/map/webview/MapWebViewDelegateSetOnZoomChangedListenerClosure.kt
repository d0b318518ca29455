package ru.brisarex.geo.mapssdk.map.webview

import app.map.ClosedRangeRule
import events.MapViewEvent

internal class MapWebViewDelegateSetOnZoomChangedListenerClosure(private val listener: (Double, Double) -> Unit) :
    (MapViewEvent) -> Unit {

    override fun invoke(mapEvent: MapViewEvent) {
        if (mapEvent is ClosedRangeRule) {
            listener(mapEvent.low, mapEvent.high)
        }
    }
}
