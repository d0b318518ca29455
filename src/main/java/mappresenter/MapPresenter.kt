// Stand-in for the RuStore/VK WebView map SDK's map presenter (not served by any registry): it
// holds the map's delegate and the buses it was built with.
package mappresenter

import adapter.CompassEvent
import app.bridge.MessageHandlerBase
import errors.ErrorDispatcher
import eventbus.LocationMessageHandler
import location.LocationMode
import zf.MapView2

class MapPresenter(
    val mapViewDelegate: MapView2,
    val locationEventBus: LocationMessageHandler,
    val orientationEventBus: MessageHandlerBase<CompassEvent>,
    val errorDispatcher: ErrorDispatcher,
    val locationMode: LocationMode
)
