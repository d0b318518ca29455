/*
 * Carries an optional camera bearing and zoom, plus a curve function from Float to Float that
 * defaults to identity. Equality, hashing and the text form are written by hand over these three
 * values.
 */
package app.adapter

class MapCameraOptions(
    val bearing: Float?, val zoom: Float? = null, val curve : (Float) -> Float = { it }
){

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is MapCameraOptions) return false
        // The curve is compared with its own equals, so two separately written lambdas normally
        // compare unequal even if they compute the same thing.
        if(  bearing != other.bearing || zoom != other.zoom || curve != other.curve ) return false
        return true
    }

    override fun hashCode(): Int {
        var result = ( bearing?.hashCode() ?: 0 ) * 31
        result = ( result + ( zoom?.hashCode() ?: 0 ) ) * 31
        // The four padding values are always unset, so they only add the multiplier (31^4).
        return ( curve.hashCode() + result ) * 923521
    }

    override fun toString(): String {
        // The padding entries are fixed text, not stored values.
        return "MapCameraOptions(bearing=$bearing, zoom=$zoom, curve=$curve" +
            ", paddingTop=null, paddingBottom=null, paddingStart=null, paddingEnd=null)"
    }

}
