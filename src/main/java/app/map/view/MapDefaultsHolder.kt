package app.map.view

import app.adapter.MapStyle

/**
 * The map configuration every map view starts from. A map screen replaces [config] before it
 * shows its MapView; [defaults] reads the start options out of it.
 */
object MapDefaultsHolder {
    @JvmField
    var config: MapViewConfig = MapViewConfig.DEFAULT

    val defaults: Defaults
        get() = Defaults(config.startOptions)

    class Defaults(startOptions: MapDefaults) {
        // compassLocationMode counts from 1 in the order NONE, FOLLOW, ADAPT.
        val locationMode: LocationModeProvider = LocationModeProvider.values()[startOptions.compassLocationMode - 1]
        val watermark: Watermark = Watermark(startOptions.logoConfig.logoAlignment)
        val mapStyle: MapStyle = startOptions.style
        val startZoom: Double? = startOptions.zoomLevel.toDouble()
    }

    class Watermark(val corner: LogoAlignment)
}
