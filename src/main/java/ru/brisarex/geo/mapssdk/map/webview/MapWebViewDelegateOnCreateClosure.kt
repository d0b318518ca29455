/*
 * Forwards every map event it receives, unchanged, to the delegate's handleMapEvent method.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.map.Rule

internal class MapWebViewDelegateOnCreateClosure(private val receiver: MapWebViewDelegate) : (Rule) -> Unit {
    override fun invoke(mapEvent: Rule) {
        receiver.handleMapEvent(mapEvent)
    }

}
