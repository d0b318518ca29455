// Stand-in for the RuStore/VK WebView map SDK's map control bus (not served by any registry).
package eventbus

import android.os.Handler
import app.adapter.ControlState
import app.bridge.MessageHandlerBase

class ControlMessageHandler(handler: Handler, initial: ControlState) :
    MessageHandlerBase<ControlState>(handler, initial)
