// Stand-in for the RuStore/VK WebView map SDK's compass look (not served by any registry): Blue
// while the map follows the user's location, Black otherwise.
package compass

enum class CompassState { Blue, Black }
