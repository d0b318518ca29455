/*
 * A map marker Rule, active exactly when its visible flag is true.
 */
package app.map

class MapMarker(val visible: Boolean, val markerId: String, val latitude: Double, val longitude: Double) : Rule() {
    override fun isActive(): Boolean {
        return visible
    }

}
