// Stand-in for the RuStore/VK WebView map SDK's request headers (not served by any registry).
// The headers the map page needs are not in the app; none are added.
package bg

class HeadersProvider {
    fun headers(): Map<String, String> = emptyMap()
}
