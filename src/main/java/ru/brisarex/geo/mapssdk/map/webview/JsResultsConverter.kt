/*
 * Parses JSON text into JsResultGetCoordinates or JsResultScreenLocation, looking up the Moshi
 * adapter on every call; JSON null yields null, and malformed text makes fromJson throw.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Moshi
import ru.brisarex.geo.mapssdk.map.webview.js.JsResultGetCoordinates
import ru.brisarex.geo.mapssdk.map.webview.js.JsResultScreenLocation

class JsResultsConverter(private val moshi: Moshi) {

    fun convertToJsResultGetCoordinates(json: String): JsResultGetCoordinates? {
        return moshi
            .adapter(JsResultGetCoordinates::class.java)
            .fromJson(json)
    }

    fun convertToJsResultScreenLocation(json: String): JsResultScreenLocation? {
        return moshi
            .adapter(JsResultScreenLocation::class.java)
            .fromJson(json)
    }
}
