package app.zoom

import android.os.Handler
import android.webkit.JavascriptInterface
import app.bridge.MessageHandlerBase
import app.map.BlankRule
import app.map.Rule
import pa.r_2
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter
import java.io.IOException

internal class MapMessageHandler internal constructor(
    private val converter: MapJsonEventConverter,
    private val jsonParser: r_2<*>,
    mainThreadHandler: Handler
) : MessageHandlerBase(mainThreadHandler, BlankRule()) {

    @Throws(IOException::class)
    @JavascriptInterface
    fun postMessage(msg: String) {
        val parsedData = jsonParser.fromJson(msg)
        val rule: Rule = converter.convert(parsedData)
        // Setting the rule posts it to the main thread handler.
        currentRule = rule
    }
}
