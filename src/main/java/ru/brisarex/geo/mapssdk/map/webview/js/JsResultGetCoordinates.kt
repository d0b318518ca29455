package ru.brisarex.geo.mapssdk.map.webview.js

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Result of controller.getCoordinates: the map coordinates under a screen point.
 */
@JsonClass(generateAdapter = true)
data class JsResultGetCoordinates(
    @Json(name = "lat") val latitude: Double,
    @Json(name = "lng") val longitude: Double
)
