/*
 * Serializes a FillLayer for Moshi by passing the writer and the value to layerToJson. Reading is
 * not supported: fromJson never touches the reader and always returns null.
 */
package ru.brisarex.geo.mapssdk.map.webview

import mapdata.FillLayer

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class JsonFillLayerAdapter: JsonAdapter<FillLayer>(), MapLayerAdapter
{

    @FromJson
    override fun fromJson(reader: JsonReader) : FillLayer? = null

    @ToJson
    override fun toJson(writer: JsonWriter, value: FillLayer?) = layerToJson(writer, value)

}
