package ru.brisarex.geo.mapssdk.map.webview.js

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Result of controller.getScreenCoordinates: the screen point of a map coordinate.
 */
@JsonClass(generateAdapter = true)
data class JsResultScreenLocation(
    @Json(name = "x") val x: Double,
    @Json(name = "y") val y: Double
)
