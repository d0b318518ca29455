// Stand-in for the RuStore/VK WebView map SDK's logger (not served by any registry): writes to
// the Android log under a tag.
package app.logging

import android.util.Log

class Logger(private val tag: String) {
    fun log(message: String) {
        Log.d(tag, message)
    }

    fun error(message: String) {
        Log.e(tag, message)
    }
}
