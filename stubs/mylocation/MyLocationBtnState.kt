// Stand-in for the RuStore/VK WebView map SDK's "my location" button events (not served by any
// registry).
package mylocation

enum class MyLocationBtnState { None, Clicked }
