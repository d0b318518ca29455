/*
 * Marker description whose id, size and alignment JsCommand writes into an addMarker call.
 */
package app.zoom

import android.graphics.Bitmap
import app.adapter.MarkerAlignment

data class MapMarker(
    val id: String,
    val width: Int,
    val height: Int,
    val alignment: MarkerAlignment,
    val image: Bitmap
)
