/*
 * Holds a map data source and a source-added callback, and is typed as a function that takes a
 * String and returns nothing.
 */
package ru.brisarex.geo.mapssdk.map.webview

import mapdata.MapDataSource

internal class MapWebViewDelegateAddMapDataSourceToMapClosure4(
    private val mapDataSource: MapDataSource,
    private val onSourceAdded: (MapDataSource) -> Unit
) : (String) -> Unit {
    override fun invoke(data: String) {
        throw NullPointerException()
    }

}
