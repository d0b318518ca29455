// Stand-in for the error reporting of the RuStore/VK WebView map SDK (not served by any
// registry): writes the errors to the log.
package errors

import android.util.Log

class ErrorDispatcherImpl : ErrorDispatcher {
    override fun dispatch(message: String) {
        Log.e("MapsSdk", message)
    }

    override fun dispatch(exception: Exception) {
        Log.e("MapsSdk", exception.toString(), exception)
    }
}
