/*
 * Receives JSON messages posted from a web page, parses each one and converts it into a Rule, then
 * stores that as the handler's current rule, which starts as a BlankRule.
 */
package app.zoom

import android.os.Handler
import android.webkit.JavascriptInterface
import app.bridge.MessageHandlerBase
import app.map.BlankRule
import app.map.Rule
import com.squareup.moshi.JsonAdapter
import ru.brisarex.geo.mapssdk.map.webview.JsonEvent
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter
import java.io.IOException

internal class MapMessageHandler internal constructor(
    private val converter: MapJsonEventConverter,
    private val jsonParser: JsonAdapter<JsonEvent>,
    mainThreadHandler: Handler
) : MessageHandlerBase<Rule>(mainThreadHandler, BlankRule()) {

    @Throws(IOException::class)
    @JavascriptInterface
    fun postMessage(msg: String) {
        // If the JSON is malformed, the parser throws IOException before the assignment, so the
        // current rule stays unchanged.
        val parsedData = jsonParser.fromJson(msg)
        val rule: Rule = converter.convert(parsedData)
        // Setting the rule posts it to the main thread handler.
        currentRule = rule
    }
}
