/*
 * Gives implementers a default layerToJson that writes JSON null for any layer, and maps each
 * LayerType to the JavaScript type string fill or line.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonWriter

import mapdata.Layer
import mapdata.LayerProperties
import mapdata.LayerType

interface MapLayerAdapter {
    fun layerToJson(writer: JsonWriter, value: Layer?) {
        writer.nullValue()
    }

    companion object {
        fun toJsType(type: LayerType): String = when (type) {
            LayerType.FILL -> "fill"
            LayerType.LINE -> "line"
        }

        // no layer properties type has a mapping
        fun propertiesAsMap(properties: LayerProperties): Map<String, Any> =
            throw NoWhenBranchMatchedException()
    }
}
