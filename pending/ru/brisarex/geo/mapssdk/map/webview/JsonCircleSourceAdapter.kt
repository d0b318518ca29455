package ru.brisarex.geo.mapssdk.map.webview

import moshi.FromJson
import moshi.JsonAdapter
import moshi.JsonReader
import moshi.JsonWriter
import moshi.ToJson
import sources.CircleSource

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
