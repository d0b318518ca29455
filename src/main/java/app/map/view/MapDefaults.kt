/*
 * Holds the starting state of a map, which is its center, zoom, style, compass mode and logo
 * config, each with a default. Equality, hashing and the text form are written by hand over all
 * five values. The text form is labelled MapStartOptions and turns the compass mode number into a
 * name.
 */
package app.map.view

import app.adapter.LatLon
import app.adapter.MapStyle
import app.adapter.MapStyles
import kotlin.jvm.internal.Intrinsics

public class MapDefaults(
    public val center: LatLon = LatLon(55.7505, 37.6165),
    public val zoomLevel: Float = 15f,
    public val style: MapStyle = MapStyles.DEFAULT,
    public val compassLocationMode: Int = 1
) {
    /**
     * This is not a constructor parameter, so every instance gets a new default LogoConfig. It
     * still takes part in equals and hashCode.
     */
    public val logoConfig: LogoConfig = LogoConfig()

    init {
        Intrinsics.checkNotNull(compassLocationMode, "compassLocationMode")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapDefaults) return false
        if (center != other.center) return false
        // compareTo treats NaN as equal to NaN and tells 0.0f apart from -0.0f, which matches
        // Float.hashCode.
        if (zoomLevel.compareTo(other.zoomLevel) != 0) return false
        if (style != other.style) return false
        if (compassLocationMode != other.compassLocationMode) return false
        if (logoConfig != other.logoConfig) return false

        return true
    }

    override fun hashCode(): Int {
        var result = center.hashCode()
        result = 31 * result + zoomLevel.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + compassLocationMode.hashCode()
        result = 31 * result + logoConfig.hashCode()
        return result
    }

    /**
     * For example, compassLocationMode 2 prints StableArrow, and any value outside 1 to 3 prints
     * the word null.
     */
    override fun toString(): String =
        "MapStartOptions(" +
                "center=$center, " +
                "zoomLevel=$zoomLevel, " +
                "style=$style, " +
                "compassLocationMode=${
                    when (compassLocationMode) {
                        1 -> "FreeArrow"
                        2 -> "StableArrow"
                        3 -> "Paired"
                        else -> "null"
                    }
                }, " +
                "logoConfig=$logoConfig)"
}
