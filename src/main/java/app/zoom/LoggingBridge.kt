package app.zoom

import android.webkit.JavascriptInterface
import app.logging.Logger

internal class LoggingBridge(
    private val logger: Logger
) {

    @JavascriptInterface
    fun postMessage(msg: String) {
        // Messages from the page are accepted but not logged.
    }
}
