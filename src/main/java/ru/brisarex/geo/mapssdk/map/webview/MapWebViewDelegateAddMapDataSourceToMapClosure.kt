package ru.brisarex.geo.mapssdk.map.webview

import mapdata.MapDataSource

// Default callback that ignores the added source.
internal object MapWebViewDelegateAddMapDataSourceToMapClosure : (MapDataSource) -> Unit {
    override fun invoke(mapDataSource: MapDataSource) {
    }
}
