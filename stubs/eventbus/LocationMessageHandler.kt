// Stand-in for the RuStore/VK WebView map SDK's user location bus (not served by any registry).
package eventbus

import android.os.Handler
import app.adapter.MapLocation
import app.bridge.MessageHandlerBase

class LocationMessageHandler(handler: Handler, initial: MapLocation) :
    MessageHandlerBase<MapLocation>(handler, initial)
