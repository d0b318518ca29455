/*
 * Converts a JsonMarker to and from a JSON object, using one reader options table and three
 * delegate adapters for strings, string arrays and ints. Writing emits all seven keys in a fixed
 * order. Reading accepts keys in any order and skips unknown ones. It builds the marker only after
 * the object closes, so an explicit null in a known key or a key still absent at the end throws an
 * error naming the property.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class JsonMarkerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JsonMarker>() {
    /**
     * Each name's position here is the number selectName returns and fromJson matches on, so
     * reordering this list means renumbering those branches; for example "width" is index 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "image", "coords",
        "width", "height", "offsetX", "offsetY")

    /**
     * The id and image fields share this one string adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val arrayOfStringAdapter: JsonAdapter<Array<String>> =
        moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "coords")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

    override fun toJson(writer: JsonWriter, value: JsonMarker?) {
        // A null marker is rejected instead of being written as JSON null, so callers that need
        // null output must wrap this adapter with nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.run {
            this.name("id")
            stringAdapter.toJson(writer, value.id)
            this.name("image")
            stringAdapter.toJson(writer, value.image)
            this.name("coords")
            arrayOfStringAdapter.toJson(writer, value.coords)
            this.name("width")
            intAdapter.toJson(writer, value.width)
            this.name("height")
            intAdapter.toJson(writer, value.height)
            this.name("offsetX")
            intAdapter.toJson(writer, value.offsetX)
            this.name("offsetY")
            intAdapter.toJson(writer, value.offsetY)
        }

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): JsonMarker {
        // Each slot stays null until its key is seen, which lets the final check tell a missing
        // key from a present one; a repeated key simply overwrites the earlier value.
        var id: String? = null
        var image: String? = null
        var coords: Array<String>? = null
        var width: Int? = null
        var height: Int? = null
        var offsetX: Int? = null
        var offsetY: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For a key in options, selectName gives its index; any other key gives -1.
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, which is separate from the key being
                // absent altogether.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> image = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("image", "image", reader)
                2 -> coords = arrayOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("coords", "coords", reader)

                3 -> width = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("width", "width", reader)

                4 -> height = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("height", "height", reader)

                5 -> offsetX = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("offsetX", "offsetX", reader)
                6 -> offsetY = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("offsetY", "offsetY", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader on the next key, so
                    // an extra entry such as "color": "red" is dropped entirely.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so that an enclosing adapter finds the reader just past this
        // object.
        reader.endObject()
        // Every property is required, so if offsetY never appeared, construction fails here only
        // after the whole object has been read.
        return JsonMarker(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            image = image ?: throw Util.missingProperty("image", "image", reader),
            coords = coords ?: throw Util.missingProperty("coords", "coords", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader),
            height = height ?: throw Util.missingProperty("height", "height", reader),
            offsetX = offsetX ?: throw Util.missingProperty("offsetX", "offsetX", reader),
            offsetY = offsetY ?: throw Util.missingProperty("offsetY", "offsetY", reader)
        )
    }

    /**
     * The capacity of 32 matches the exact length of the result, GeneratedJsonAdapter(JsonMarker).
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("JsonMarker").append(')')
    }
}
