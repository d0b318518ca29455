/*
 * Event handler that ignores every compass event; mode only tells apart the two shared instances,
 * since both branches return at once.
 */
package app.compass

import adapter.CompassEvent
import handlers.EventHandler
import ru.pelraro.maps.sdk.views.CompassView

class NoopEventHandler(
    val mode: Int
) : EventHandler<CompassEvent>() {

    override fun handleEvent(event: CompassEvent, handler: CompassView?) {
        // Neither mode reacts to the event.
        when (mode) {
            0 -> return
            else -> return
        }
    }

    companion object {
        val noopEventHandler = NoopEventHandler(0)
        val noopEventHandlerSecondary = NoopEventHandler(1)

    }
}
