package ru.brisarex.geo.mapssdk.map.webview

import lf.LineLayer

import pa.FromJson
import pa.JsonAdapter
import pa.JsonReader
import pa.JsonWriter
import pa.ToJson

class JsonLineLayerAdapter: JsonAdapter<LineLayer>(), MapLayerAdapter
{
    @FromJson
    override fun fromJson(reader: JsonReader) : LineLayer? = null

    @ToJson
    override fun toJson(writer: JsonWriter, value: LineLayer?) = layerToJson(writer, value)
}
