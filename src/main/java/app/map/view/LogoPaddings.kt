package app.map.view

/**
 * Extra space around the watermark (logo), in dp.
 */
data class LogoPaddings(
    val left: Int = 0,
    val top: Int = 0,
    val right: Int = 0,
    val bottom: Int = 0
)
