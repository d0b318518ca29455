// Stand-in for the RuStore/VK WebView map SDK's compass sensor mode (not served by any registry).
package orientation

enum class LocationModeController { NONE, FOLLOW, ADAPT }
