/*
 * Holds one map event read from JSON, with each property bound to a JSON key; screenCoords is read
 * from uiCoords. Every parameter has a default, such as 0.0, false or TypeJson.None, which
 * JsonEventJsonAdapter applies to any key missing from the input.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonEvent(
    @param:Json(name = "bearing") var bearing: Double = 0.0,
    @param:Json(name = "coords") var coords: Coords = Coords(lng = 0.0, lat = 0.0),
    @param:Json(name = "uiCoords") var screenCoords: Array<Double> = arrayOf(0.0, 0.0),
    @param:Json(name = "type") var type: TypeJson = TypeJson.None,
    @param:Json(name = "userInitiated") var userInitiated: Boolean = false,
    @param:Json(name = "zoom") var zoom: Double = 0.0,
    @param:Json(name = "markerId") var markerId: String = "",
    @param:Json(name = "bounds") val bounds: MapBounds = MapBounds(),
    @param:Json(name = "scale") val scale: Double = 0.0,
    @param:Json(name = "center") val center: Coords = Coords(lng = 0.0, lat = 0.0)

)
