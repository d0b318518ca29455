/*
 * Data-source predicate that captures a source id and has the function type from MapDataSource to
 * Boolean.
 */
package ru.brisarex.geo.mapssdk.map.webview

import mapdata.MapDataSource

internal class MapWebViewDelegateRemoveSourceClosure4(private val sourceId: String) : (MapDataSource) -> Boolean {
    override fun invoke(mapDataSource: MapDataSource): Boolean {
        throw NullPointerException()
    }

}
