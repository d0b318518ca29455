package app.adapter

/**
 * Which point of a marker image sits on the marker's coordinates; [value] is the name the map
 * page's controller.addMarker takes.
 */
enum class MarkerAlignment(val value: String) {
    CENTER("center"),
    TOP("top"),
    BOTTOM("bottom"),
    LEFT("left"),
    RIGHT("right")
}
