// Stand-in for the RuStore/VK WebView map SDK's "my location" button bus (not served by any
// registry).
package mylocation

import android.os.Handler
import app.bridge.MessageHandlerBase

class MyLocationBtnEventBus(handler: Handler, initial: MyLocationBtnState) :
    MessageHandlerBase<MyLocationBtnState>(handler, initial)
