/*
 * Pairs an API key with map start options; DEFAULT uses default MapDefaults.
 */
package app.map.view

public data class MapViewConfig(
    val apiKey: String,
    val startOptions: MapDefaults
) {
    public companion object {
        @JvmField
        public val DEFAULT: MapViewConfig = MapViewConfig("", MapDefaults())
    }
}
