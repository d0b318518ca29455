/*
 * Describes one map event: whether the user caused it, an integer event code, and optional zoom,
 * bearing, coordinates, bounds, marker id, screen point and scale. Equality compares every field,
 * and the hash folds the fields in declaration order. The text form shows the event code by name.
 */
package app.adapter

class MapCommonEvent (
    val isUserInitiated: Boolean,
    val eventType: Int,
    val zoom: Double?,
    val bearing: Double?,
    val coords: LatLon?,
    val bounds: MapBounds?,
    val markerId: String?,
    val uiCoords: ScreenPoint?,
    val scale: Double?
){

    /**
     * The nested LatLon, MapBounds and ScreenPoint values are compared with their own equals.
     */
    override fun equals(other: Any?): Boolean { if(this === other) return true; if(other !is MapCommonEvent) return false
        if(  isUserInitiated != other.isUserInitiated || eventType != other.eventType
            || zoom != other.zoom || bearing != other.bearing || coords != other.coords
            || bounds != other.bounds || markerId != other.markerId || uiCoords != other.uiCoords
            || scale != other.scale) return false
        return true
    }

    /**
     * Each field's hash is added to the running result, with null or false counting as 0, and the
     * sum is multiplied by 31. Scale is added last without a multiply. When all other fields are
     * null or false, the result is eventType times 31^7, wrapped to Int.
     */
    override fun hashCode(): Int {
        var result = ( if (isUserInitiated) 1 else 0 ) * 31
        result = ( result + eventType.hashCode() ) * 31
        result = ( result + ( zoom?.hashCode() ?: 0 ) ) * 31
        result = ( result + ( bearing?.hashCode() ?: 0 ) ) * 31
        result = ( result + ( coords?.hashCode() ?: 0 ) ) * 31
        result = ( result + ( bounds?.hashCode() ?: 0 ) ) * 31
        result = ( result + ( markerId?.hashCode() ?: 0 ) ) * 31
        result = ( result + ( uiCoords?.hashCode() ?: 0 ) ) * 31
        result += ( scale?.hashCode() ?: 0 )
        return result
    }

    override fun toString(): String {
        // Codes 1 to 14 map to names, and any other code prints the literal text null.
        val eventTypeName = when (eventType) {
            1 -> "None"
            2 -> "Move"
            3 -> "MoveStart"
            4 -> "MoveEnd"
            5 -> "Zoom"
            6 -> "ZoomStart"
            7 -> "ZoomEnd"
            8 -> "Rotate"
            9 -> "RotateStart"
            10 -> "RotateEnd"
            11 -> "OnMapClicked"
            12 -> "OnMapLongClicked"
            13 -> "OnMarkerClicked"
            14 -> "OnClusterClicked"
            else -> "null"
        }
        return "MapCommonEvent(isUserInitiated=$isUserInitiated, eventType=$eventTypeName, zoom=$zoom" +
            ", bearing=$bearing, coords=$coords, bounds=$bounds, markerId=$markerId, uiCoords=$uiCoords" +
            ", scale=$scale)"
    }

}
