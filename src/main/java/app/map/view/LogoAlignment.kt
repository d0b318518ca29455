package app.map.view

/**
 * The corner of the map view that holds the watermark (logo).
 */
enum class LogoAlignment { BottomEnd, BottomStart, TopEnd, TopStart }
