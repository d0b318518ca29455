/*
 * Ties a marker id to its location, image source and alignment.
 */
package app.adapter

data class MarkerEntity @JvmOverloads constructor(
    val id: String, val coordinates: MapLocation, val imageSrc: MarkerImageSource, val alignment: MarkerAlignment = MarkerAlignment.BOTTOM
)
