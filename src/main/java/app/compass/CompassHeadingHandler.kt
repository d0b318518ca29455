/*
 * Keeps the latest non-None magnetometer and gravity readings and, once both have arrived, turns
 * them into a compass heading that rotates the view's arrow. Each event replaces only its own
 * reading, and the heading is then recomputed from both. The readings live in a singleton, so
 * every caller shares them.
 */
package app.compass

import adapter.CompassEvent
import adapter.GravityEvent
import adapter.MagnetometerEvent
import android.hardware.SensorManager
import handlers.EventHandler
import ru.pelraro.maps.sdk.views.CompassView

object CompassHeadingHandler : EventHandler<CompassEvent>() {
    var lastMagnetometerEvent: MagnetometerEvent = MagnetometerEvent.None
    var lastGravityEvent: GravityEvent = GravityEvent.None

    override fun handleEvent(event: CompassEvent, handler: CompassView?) {
        if (event is MagnetometerEvent && event != MagnetometerEvent.None) {
            lastMagnetometerEvent = event
        } else if (event is GravityEvent && event != GravityEvent.None) {
            lastGravityEvent = event
        }
        if (lastMagnetometerEvent != MagnetometerEvent.None && lastGravityEvent != GravityEvent.None) {
            val rotationMatrix = FloatArray(9)
            // The matrix is computed from the pair of readings; the call returns false when they
            // give no usable matrix, and the heading then becomes NaN so the arrow is left as it
            // was.
            val success = SensorManager.getRotationMatrix(
                rotationMatrix               /* r     */,
                FloatArray(9) /* i     */,
                lastGravityEvent.values /* gravity */,
                lastMagnetometerEvent.values /* geomagnetic */
            )
            val orientation = if (success) {
                val orient = FloatArray(3)
                // orient[0] is the azimuth in radians, from -π to π; adding 360 degrees and taking
                // the remainder maps it into 0..360, so -90 becomes 270.
                SensorManager.getOrientation(rotationMatrix, orient)
                ((Math.toDegrees(orient[0].toDouble()) + 360) % 360).toFloat()
            } else {
                Float.NaN
            }
            if (!orientation.isNaN()) {
                handler?.arrowView?.rotate(orientation)
            }
        }
    }
}
