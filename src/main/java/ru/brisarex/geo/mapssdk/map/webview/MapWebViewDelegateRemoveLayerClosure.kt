/*
 * Layer predicate that captures a layer id and has the function type from Layer to Boolean.
 */
package ru.brisarex.geo.mapssdk.map.webview

import mapdata.Layer

internal class MapWebViewDelegateRemoveLayerClosure(private val layerId: String) : (Layer) -> Boolean {
    override fun invoke(layer: Layer): Boolean {
        throw NullPointerException()
    }

}
