// Stand-in for the RuStore/VK WebView map SDK's compass presenter (not served by any registry):
// turns the compass with the map's bearing, colours it by the "my location" button and passes
// sensor readings to the handler of the current sensor mode.
package compass

import adapter.CompassEvent
import app.bridge.MessageHandlerBase
import app.compass.CompassHeadingHandler
import app.compass.NoopEventHandler
import app.map.Rule
import app.map.ValueRule
import mylocation.MyLocationBtnEventBus
import mylocation.MyLocationBtnState
import orientation.LocationModeController
import ru.pelraro.maps.sdk.views.CompassView
import zf.MapView2

class CompassPresenter(
    val myLocationBtnEventBus: MyLocationBtnEventBus,
    val orientationEventBus: MessageHandlerBase<CompassEvent>
) {
    var view: CompassContract? = null
    var mapDelegate: MapView2? = null
    val sensorsController = SensorsController()

    fun onMapEvent(event: Rule) {
        val compass = view as? CompassView ?: return
        if (event is ValueRule) {
            val rotation = -event.value.toFloat()
            compass.backgroundView.rotate(rotation)
        }
    }

    fun onCurrentLocationBtnClick(state: MyLocationBtnState) {
        view?.setState(if (state == MyLocationBtnState.Clicked) CompassState.Blue else CompassState.Black)
    }

    fun onSensorsEvent(event: CompassEvent) {
        val handler = when (sensorsController.mode) {
            LocationModeController.NONE -> NoopEventHandler.noopEventHandler
            else -> CompassHeadingHandler
        }
        handler.handleEvent(event, view as? CompassView)
    }
}
