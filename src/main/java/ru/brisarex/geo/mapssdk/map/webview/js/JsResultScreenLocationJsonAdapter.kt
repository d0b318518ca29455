/*
 * Reads and writes JsResultScreenLocation as a JSON object with x and y number keys through one
 * shared Double adapter. Reading requires both keys with non-null values and skips any others.
 * Writing emits x then y and rejects a null value.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class JsResultScreenLocationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JsResultScreenLocation>() {
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(
        Double::class.java, emptySet(), "x"
    )

    override fun fromJson(reader: JsonReader): JsResultScreenLocation {
        var x: Double? = null
        var y: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is x and 1 is y. -1 means an unknown key that is still unread, so both its
            // name and its value are skipped. If a key repeats, the last value wins.
            when (reader.selectName(this.options)) {
                0 -> x = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "x", "x", reader
                )
                1 -> y = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "y", "y", reader
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For input like {"x": 3.5}, y stays null and missingProperty throws.
        return JsResultScreenLocation(
            x = x ?: throw Util.missingProperty("x", "x", reader),
            y = y ?: throw Util.missingProperty("y", "y", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: JsResultScreenLocation?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("x")
        this.doubleAdapter.toJson(writer, value.x)
        writer.name("y")
        this.doubleAdapter.toJson(writer, value.y)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = { length: Int ->
            StringBuilder(length)
        }.invoke(44)
        return sb.append("GeneratedJsonAdapter(JsResultScreenLocation)").toString()
    }
}
