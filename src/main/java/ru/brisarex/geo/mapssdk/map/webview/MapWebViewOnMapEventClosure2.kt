/*
 * Forwards every map event, without filtering, to the view's onMapEvent method.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.map.Rule

internal class MapWebViewOnMapEventClosure2(private val receiver: MapWebView) : (Rule) -> Unit {
    override fun invoke(mapEvent: Rule) {
        receiver.onMapEvent(mapEvent)
    }

}
