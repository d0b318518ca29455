// Stand-in for the sensor events of the RuStore/VK WebView map SDK's compass (not served by any
// registry): the latest magnetometer or gravity readings; None marks "no reading yet".
package adapter

interface CompassEvent

open class MagnetometerEvent(val values: FloatArray) : CompassEvent {
    companion object {
        @JvmField
        val None = MagnetometerEvent(FloatArray(3))
    }
}

open class GravityEvent(val values: FloatArray) : CompassEvent {
    companion object {
        @JvmField
        val None = GravityEvent(FloatArray(3))
    }
}
