package app.adapter

/**
 * A point on the map view's screen, in the WebView's pixel coordinates ("uiCoords" of map events).
 */
data class ScreenPoint(val x: Double, val y: Double)
