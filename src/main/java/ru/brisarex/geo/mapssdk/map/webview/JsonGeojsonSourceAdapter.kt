/*
 * Serializes a GeoJsonSource for Moshi by passing the writer and the value to sourceToJson.
 * Reading is not supported: fromJson never touches the reader and always returns null.
 */
package ru.brisarex.geo.mapssdk.map.webview

import mapdata.GeoJsonSource

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class JsonGeojsonSourceAdapter : JsonAdapter<GeoJsonSource>(), MapSourceAdapter
{
    @FromJson
    override fun fromJson(reader: JsonReader): GeoJsonSource? = null

    @ToJson
    override fun toJson(writer: JsonWriter, value: GeoJsonSource?) = sourceToJson(writer, value)

}
