/*
 * Writes PolylineSource values through the shared MapSourceAdapter routine and is write-only in
 * practice.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import mapdata.PolylineSource

internal class JsonPolylineSourceAdapter : JsonAdapter<PolylineSource>(), MapSourceAdapter  {
    @ToJson
    override fun toJson(writer: JsonWriter, value: PolylineSource?) {
        sourceToJson(writer, value)
    }

    @FromJson
    override fun fromJson(reader: JsonReader): PolylineSource? {
        // Reading ignores the input, never advances the reader, and always yields null.
        return null
    }
}
