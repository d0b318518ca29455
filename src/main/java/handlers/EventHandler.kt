// Stand-in for the RuStore/VK WebView map SDK's compass event handler base (not served by any
// registry).
package handlers

import ru.pelraro.maps.sdk.views.CompassView

abstract class EventHandler<T> {
    abstract fun handleEvent(event: T, handler: CompassView?)
}
