// Stand-in for the RuStore/VK WebView map SDK's component error (not served by any registry).
package errors

class ComponentException(cause: Throwable) : Exception(cause.message, cause)
