/*
 * Keeps marker bitmaps keyed by a hash of their pixels and serves them as PNG web responses. Ids
 * with identical pixels share one stored bitmap with a reference count, and the bitmap is dropped
 * when the last id using it is removed. createResponse finds a bitmap by the hash in a request
 * URL, so addMarker must run before a URL carrying its returned hash is requested.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection

class SchemeHandler {
    private val markerIdToHash = HashMap<String, Int>()
    private val markerHashToData = HashMap<Int, Bitmap>()
    private val markerHashToCount = HashMap<Int, Int>()

    fun addMarker(id: String, image: Bitmap): Int? {
        return try {
            val array = IntArray(image.width * image.height)
            image.getPixels(array, 0, image.width, 0, 0, image.width, image.height)
            val hash = array.contentHashCode()
            // Releases whatever this id held before, so replacing an id's image never leaves its
            // old count raised.
            removeMarker(id)
            markerIdToHash[id] = hash
            markerHashToData[hash] = image
            markerHashToCount[hash] = (markerHashToCount[hash] ?: 0) + 1
            hash
        } catch (t: Throwable) {
            null
        }
    }

    fun removeMarker(id: String) {
        val hash = markerIdToHash[id] ?: return
        markerIdToHash.remove(id)
        val count = markerHashToCount[hash] ?: 0
        if (count > 1) {
            markerHashToCount[hash] = count - 1
        } else {
            markerHashToData.remove(hash)
            markerHashToCount.remove(hash)
        }
    }

    fun removeAll() {
        markerIdToHash.clear()
        markerHashToData.clear()
        markerHashToCount.clear()
    }

    fun createResponse(url: Uri): WebResourceResponse? {
        return try {
            // The first query parameter's value is the hash. A missing parameter, a non-numeric
            // value or an unknown hash throws here and yields null.
            val paramName = url.queryParameterNames.first()
            val hash = url.getQueryParameter(paramName)!!.toInt()
            val image = markerHashToData[hash]
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value is ignored.
            image!!.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            WebResourceResponse(
                "image/png",
                "utf-8",
                HttpURLConnection.HTTP_OK,
                "OK",
                mapOf("Access-Control-Allow-Origin" to "*"),
                ByteArrayInputStream(byteArray)
            )
        } catch (t: Throwable) {
            null
        }
    }
}
