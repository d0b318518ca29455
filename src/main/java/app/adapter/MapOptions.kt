package app.adapter

/**
 * Start options of a map screen: service token, centre, zoom, map type and location mode
 * (1 none, 2 follow, 3 adapt).
 */
data class MapOptions(
    val apiKey: String?,
    val center: MapLocation,
    val zoom: Float,
    val mapType: MapType,
    val locationMode: Int
)
