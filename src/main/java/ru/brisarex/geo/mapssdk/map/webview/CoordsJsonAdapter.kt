/*
 * Converts Coords to and from JSON objects with the keys lat and lng, using one Double adapter for
 * both fields. Writing emits both fields in order. Reading records in a bit mask which keys
 * appeared. When both keys appear, it builds Coords directly; otherwise it calls the
 * default-argument constructor, which is found by reflection once and then cached.
 */
package ru.brisarex.geo.mapssdk.map.webview

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CoordsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Coords>() {

    /**
     * selectName maps lat to 0, lng to 1 and any other key to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType!!,
        emptySet(),
        "lat"
    )

    /**
     * Volatile lets other threads see the cached constructor; concurrent first reads may each look
     * it up and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Coords>? = null

    override fun toJson(writer: JsonWriter, value_: Coords?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        doubleAdapter.toJson(writer, value_.lng)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(28)
            .append("GeneratedJsonAdapter(").append("Coords").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): Coords {
        var lat: Double? = 0.0
        var lng: Double? = 0.0
        // Each cleared bit marks a property that was read from the JSON.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, since the local is simply reassigned.
            when (reader.selectName(options)) {
                0 -> {
                    lat =
                        doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "lat", "lat", reader
                        )
                    // Bit 0 stands for lat and bit 1 for lng.
                    mask = mask and 1.inv()
                }
                1 -> {
                    lng =
                        doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "lng", "lng", reader
                        )
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields do not
                    // fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is binary ...11100, so both low bits are cleared and both keys were read; with only
        // lat present the mask is -2, and the constructor path is taken.
        if (mask == -4) {
            return Coords(
                lat = lat as Double,
                lng = lng as Double
            )
        }
        // Missing properties take their defaults through the synthetic constructor.
        val localConstructor: Constructor<Coords> = this.constructorRef
            ?: Coords::class.java.getDeclaredConstructor(
                Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The still-set bits in the mask tell the constructor which arguments to replace with
        // their defaults, so the 0.0 placeholders for missing keys are ignored.
        return localConstructor.newInstance(lat, lng, mask, null)
    }
}
