/*
 * Writes CircleSource values to JSON by delegating to sourceToJson; the @ToJson and @FromJson
 * marks also let Moshi use it when it is added as an adapter object.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import mapdata.CircleSource

class JsonCircleSourceAdapter : JsonAdapter<CircleSource>(), MapSourceAdapter {

    @FromJson
    override fun fromJson(reader: JsonReader): CircleSource? {
        return null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, source: CircleSource?) {
        sourceToJson(writer, source)
    }
}
