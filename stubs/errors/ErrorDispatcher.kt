// Stand-in for the error reporting of the RuStore/VK WebView map SDK (not served by any registry).
package errors

interface ErrorDispatcher {
    fun dispatch(message: String)

    fun dispatch(exception: Exception)
}
