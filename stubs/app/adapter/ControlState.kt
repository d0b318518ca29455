// Stand-in for the RuStore/VK WebView map SDK's control state (not served by any registry).
package app.adapter

/**
 * State of the map's own controls, carried by the control bus; it starts from [DEFAULT].
 */
class ControlState {
    companion object {
        @JvmField
        val DEFAULT = ControlState()
    }
}
