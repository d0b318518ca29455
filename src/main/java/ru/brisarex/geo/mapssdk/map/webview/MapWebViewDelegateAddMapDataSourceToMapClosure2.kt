/*
 * Wraps a source-added callback and one data source into a String callback. When invoked, it
 * ignores the string and reports the stored source.
 */
package ru.brisarex.geo.mapssdk.map.webview

import mapdata.MapDataSource

internal class MapWebViewDelegateAddMapDataSourceToMapClosure2(
    private val onSourceAdded: (MapDataSource) -> Unit,
    private val mapDataSource: MapDataSource
) : (String) -> Unit {
    override fun invoke(string: String) {
        onSourceAdded(mapDataSource)
    }
}
