/*
 * Holds an optional location with coordinates, speed, bearing, accuracy and altitude, all
 * nullable.
 */
package app.adapter

data class MapLocation(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val speed: Float? = null,
    val bearing: Float? = null,
    val accuracy: Float? = null,
    val altitude: Double? = null
){
    companion object {
        /**
         * EMPTY has every field null and is exposed to Java as a static field.
         */
        @JvmField
        val EMPTY = MapLocation()
    }
}
