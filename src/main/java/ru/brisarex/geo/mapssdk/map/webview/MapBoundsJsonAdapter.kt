/*
 * Converts MapBounds to and from a JSON object whose _sw and _ne keys each hold a Coords, using a
 * single Coords adapter for both corners. While reading, it records in a bit mask which keys were
 * seen. When both keys appear it calls the data class constructor directly. Otherwise a reflective
 * constructor receives the mask, so each omitted corner takes its declared default.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class MapBoundsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapBounds>() {
    private val options: JsonReader.Options = JsonReader.Options.of("_sw", "_ne")

    private val coordsAdapter: JsonAdapter<Coords> = moshi.adapter(Coords::class.java, emptySet(),
        "southwest")

    /**
     * This is looked up on the first read that lacks a key and then cached. Volatile lets other
     * threads see the cached value, and a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MapBounds>? = null

    override fun toJson(writer: JsonWriter, value: MapBounds?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.run {
            this.name("_sw")
            coordsAdapter.toJson(writer, value.southwest)
            this.name("_ne")
            coordsAdapter.toJson(writer, value.northeast)
        }

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): MapBounds {
        var southwest: Coords? = null
        var northeast: Coords? = null
        // each cleared bit marks a property that was read
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    southwest = coordsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("southwest", "_sw", reader)
                    // Clearing bit 0 marks _sw as read; starting from -1 with all bits set,
                    // reading only _sw leaves the mask at -2.
                    mask = mask and 1.inv()
                }
                1 -> {
                    northeast = coordsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("northeast", "_ne", reader)
                    // Clearing bit 1 marks _ne as read; when both bits are cleared, the mask
                    // equals 3.inv(), which is -4.
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // both properties were read
        if (mask == 3.inv()) {
            return MapBounds(
                southwest = southwest as Coords,
                northeast = northeast as Coords
            )
        }
        // missing properties take their defaults through the synthetic constructor
        val constructor = constructorRef
            ?: MapBounds::class.java.getDeclaredConstructor(Coords::class.java, Coords::class.java,
                Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // Each set bit in the mask tells the Kotlin defaults constructor to replace that argument.
        // For example, if only _ne was read, bit 0 stays set, so southwest becomes Coords() and
        // the parsed northeast is kept.
        return constructor.newInstance(southwest, northeast, mask, null)
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("MapBounds").append(')')
    }
}
