/*
 * Holds a latitude and longitude, either of which may be absent.
 */
package app.adapter

data class LatLon(
    val latitude: Double?,
    val longitude: Double?
)
