// Stand-in for the RuStore/VK WebView map SDK's compass sensors (not served by any registry):
// posts magnetometer and gravity readings to the orientation bus until stopped.
package compass

import adapter.CompassEvent
import adapter.GravityEvent
import adapter.MagnetometerEvent
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View
import app.bridge.MessageHandlerBase
import orientation.LocationModeController
import zf.MapView2

class SensorsController {
    var mode: LocationModeController = LocationModeController.NONE

    private val sensorsListener = SensorsListener()

    fun listener(): SensorsListener = sensorsListener

    class SensorsListener : SensorEventListener {
        private var bus: MessageHandlerBase<CompassEvent>? = null
        private var onEvent: ((CompassEvent) -> Unit)? = null
        private var manager: SensorManager? = null

        fun start(
            view: CompassContract?,
            mapDelegate: MapView2,
            bus: MessageHandlerBase<CompassEvent>,
            onEvent: (CompassEvent) -> Unit
        ) {
            this.bus = bus
            this.onEvent = onEvent
            bus.subscribe(onEvent)
            val context = (view as? View)?.context ?: return
            val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
            this.manager = manager
            manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.let {
                manager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
            manager.getDefaultSensor(Sensor.TYPE_GRAVITY)?.let {
                manager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }

        fun stop() {
            onEvent?.let { bus?.unsubscribe(it) }
            manager?.unregisterListener(this)
            bus = null
            onEvent = null
            manager = null
        }

        override fun onSensorChanged(event: SensorEvent) {
            val bus = bus ?: return
            when (event.sensor.type) {
                Sensor.TYPE_MAGNETIC_FIELD -> bus.currentRule = MagnetometerEvent(event.values.clone())
                Sensor.TYPE_GRAVITY -> bus.currentRule = GravityEvent(event.values.clone())
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }
}
