package app.adapter

/**
 * Geographic bounds given by their southwest and northeast corners.
 */
data class MapBounds(val southwest: LatLon, val northeast: LatLon)
