/*
 * Returns a new SchemeHandler, but only once the view's dependency container exists. Otherwise it
 * throws NullPointerException.
 */
package ru.brisarex.geo.mapssdk.map.webview

internal class MapWebViewSchemeHandlerClosure2(private val view: MapWebView) : () -> SchemeHandler {
    override fun invoke(): SchemeHandler {
        view.depsContainer() ?: throw NullPointerException()
        return SchemeHandler()
    }
}
