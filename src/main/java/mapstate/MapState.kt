package mapstate

import app.adapter.MarkerEntity
import ru.brisarex.geo.mapssdk.map.webview.MapWebViewDelegate

/**
 * Handed out by a MapView once its map has loaded: the map is then ready for markers.
 */
class MapState internal constructor(private val map: MapWebViewDelegate) {
    fun addMarkers(markers: List<MarkerEntity>) = map.addMarkers(markers)
}
