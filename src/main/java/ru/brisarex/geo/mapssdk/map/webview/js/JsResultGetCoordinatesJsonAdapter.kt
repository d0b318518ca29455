/*
 * Reads and writes JsResultGetCoordinates as a JSON object with lat and lng number keys, using
 * Moshi's streaming reader and writer. Both fields go through one shared Double adapter. On read,
 * both keys are required and must be non-null, and unknown keys are skipped; writing emits lat
 * then lng.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class JsResultGetCoordinatesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JsResultGetCoordinates>() {
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(
        Double::class.java, emptySet(), "latitude"
    )

    override fun fromJson(reader: JsonReader): JsResultGetCoordinates {
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for lat, 1 for lng and -1 for any other key, which it leaves
            // unconsumed, so -1 skips the name and then its value. A repeated key keeps its last
            // value.
            when (reader.selectName(this.options)) {
                0 -> latitude = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "latitude", "lat", reader
                )
                1 -> longitude = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "longitude", "lng", reader
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object lacking either key, such as {"lat": 1.0}, throws here, naming the missing
        // property.
        return JsResultGetCoordinates(
            latitude = latitude ?: throw Util.missingProperty("latitude", "lat", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "lng", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: JsResultGetCoordinates?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("lat")
        this.doubleAdapter.toJson(writer, value.latitude)
        writer.name("lng")
        this.doubleAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    override fun toString(): String {
        // 44 is the exact length of the appended text, so the builder never grows.
        val sb = { length: Int ->
            StringBuilder(length)
        }.invoke(44)
        return sb.append("GeneratedJsonAdapter(JsResultGetCoordinates)").toString()
    }
}
