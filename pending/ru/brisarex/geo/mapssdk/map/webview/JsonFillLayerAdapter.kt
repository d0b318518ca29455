package ru.brisarex.geo.mapssdk.map.webview

import lf.FillLayer

import pa.FromJson
import pa.JsonAdapter
import pa.JsonReader
import pa.JsonWriter
import pa.ToJson

class JsonFillLayerAdapter: JsonAdapter<FillLayer>(), MapLayerAdapter
{

    @FromJson
    override fun fromJson(reader: JsonReader) : FillLayer? = null

    @ToJson
    override fun toJson(writer: JsonWriter, value: FillLayer?) = layerToJson(writer, value)

}
