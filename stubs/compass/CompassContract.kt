// Stand-in for the RuStore/VK WebView map SDK's compass view contract (not served by any registry).
package compass

interface CompassContract {
    fun setState(state: CompassState)
}
