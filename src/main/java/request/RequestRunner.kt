// Stand-in for the RuStore/VK WebView map SDK's request proxy (not served by any registry): the
// map page's GET requests are fetched with OkHttp and handed back to the WebView; anything else,
// and any failure (reported), is left to the WebView.
package request

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.map.view.MapViewConfig
import errors.ErrorDispatcher
import okhttp3.OkHttpClient
import okhttp3.Request

class RequestRunner(
    private val client: OkHttpClient,
    mapConfig: MapViewConfig,
    private val errorDispatcher: ErrorDispatcher
) {
    fun runRequest(request: WebResourceRequest): WebResourceResponse? {
        if (request.method != "GET") return null
        return try {
            val builder = Request.Builder().url(request.url.toString())
            request.requestHeaders?.forEach { (name, value) -> builder.header(name, value) }
            val response = client.newCall(builder.build()).execute()
            val body = response.body ?: run { response.close(); return null }
            val contentType = body.contentType()
            try {
                WebResourceResponse(
                    contentType?.let { "${it.type}/${it.subtype}" } ?: "application/octet-stream",
                    contentType?.charset()?.name() ?: "utf-8",
                    response.code,
                    response.message.ifEmpty { "OK" },
                    response.headers.toMap(),
                    body.byteStream()
                )
            } catch (e: Exception) {
                response.close()
                throw e
            }
        } catch (e: Exception) {
            errorDispatcher.dispatch(e)
            null
        }
    }
}
