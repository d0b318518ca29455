// Stand-in for the RuStore/VK WebView map SDK's watermark placement (not served by any registry).
package watermark

data class WatermarkParams(
    val gravity: Int,
    val marginLeft: Int,
    val marginTop: Int,
    val marginRight: Int,
    val marginBottom: Int
)
