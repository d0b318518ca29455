// Stand-in for the RuStore/VK WebView map SDK's location mode (not served by any registry).
package location

enum class LocationModeState { NONE, FOLLOW, ADAPT }
