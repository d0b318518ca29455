// Stand-in for the background runner of the RuStore/VK WebView map SDK (not served by any
// registry): runs work on an executor and posts the result or the error to a handler.
package concurrency

interface AsyncRunner {
    fun <T> execute(work: () -> T, onResult: (T) -> Unit, onError: (Exception) -> Unit)

    fun cancel()

    fun onDestroy()
}
