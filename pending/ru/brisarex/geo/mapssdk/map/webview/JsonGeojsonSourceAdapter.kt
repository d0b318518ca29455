package ru.brisarex.geo.mapssdk.map.webview

import lf.GeoJsonSource

import pa.FromJson
import pa.JsonAdapter
import pa.JsonReader
import pa.JsonWriter
import pa.ToJson

class JsonGeojsonSourceAdapter : JsonAdapter<GeoJsonSource>(), MapSourceAdapter
{
    @FromJson
    override fun fromJson(reader: JsonReader): GeoJsonSource? = null

    @ToJson
    override fun toJson(writer: JsonWriter, value: GeoJsonSource?) = sourceToJson(writer, value)

}
