/*
 * Converts JsonEvent to and from JSON with Moshi. Adapters for each field type are fetched from
 * the Moshi instance once, at construction, and the double and Coords adapters each serve several
 * fields. Writing always emits all ten keys in a fixed order. Reading accepts keys in any order,
 * skips unknown ones and records in a bitmask which keys were seen. When every key was present the
 * plain constructor is called; otherwise Kotlin's defaults-applying constructor is looked up by
 * reflection, cached, and given the mask so that absent fields take their declared defaults.
 */
package ru.brisarex.geo.mapssdk.map.webview

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class JsonEventJsonAdapter(moshi: Moshi) : JsonAdapter<JsonEvent>() {
    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * and their mask bits depend on this order; a reordered or inserted name must be matched
     * there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bearing", "coords",
            "uiCoords", "type", "userInitiated", "zoom", "markerId", "bounds", "scale", "center")

    /**
     * This one adapter reads and writes bearing, zoom and scale, even though only bearing is named
     * here.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "bearing")

    private val coordsAdapter: JsonAdapter<Coords> = moshi.adapter(Coords::class.java, emptySet(),
            "coords")

    /**
     * Uses the boxed Double element type to match Array<Double>; JSON under uiCoords lands in
     * screenCoords.
     */
    private val arrayOfDoubleAdapter: JsonAdapter<Array<Double>> =
            moshi.adapter<Array<Double>>(Types.arrayOf(Double::class.javaObjectType), emptySet(),
            "screenCoords")

    private val typeJsonAdapter: JsonAdapter<TypeJson> = moshi.adapter(TypeJson::class.java, emptySet(),
            "type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "userInitiated")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "markerId")

    private val mapBoundsAdapter: JsonAdapter<MapBounds> = moshi.adapter(MapBounds::class.java, emptySet(), "bounds")

    /**
     * The defaults-applying constructor, stored on the first read that lacks a key and reused
     * afterwards; volatile, so other threads see the stored reference. Two first reads that race
     * may each do the lookup, which only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<JsonEvent>? = null

    override fun toJson(writer: JsonWriter, value: JsonEvent?) {
        // A null event throws instead of being written as JSON null; callers that need null output
        // wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written even when they hold their defaults, so the output always has all ten
        // keys.
        writer.beginObject()
        writer.name("bearing")
        doubleAdapter.toJson(writer, value.bearing)
        writer.name("coords")
        coordsAdapter.toJson(writer, value.coords)
        writer.name("uiCoords")
        arrayOfDoubleAdapter.toJson(writer, value.screenCoords)
        writer.name("type")
        typeJsonAdapter.toJson(writer, value.type)
        writer.name("userInitiated")
        booleanAdapter.toJson(writer, value.userInitiated)
        writer.name("zoom")
        doubleAdapter.toJson(writer, value.zoom)
        writer.name("markerId")
        stringAdapter.toJson(writer, value.markerId)
        writer.name("bounds")
        mapBoundsAdapter.toJson(writer, value.bounds)
        writer.name("scale")
        doubleAdapter.toJson(writer, value.scale)
        writer.name("center")
        coordsAdapter.toJson(writer, value.center)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(31)
        sb.append("GeneratedJsonAdapter(").append("JsonEvent").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): JsonEvent? {
        reader.beginObject()
        // Primitive locals start at their zero values because the reflective constructor needs
        // non-null primitives even in slots that it replaces with defaults; object locals may stay
        // null for the same reason.
        var bearing: Double? = 0.0
        var coords: Coords? = null
        var screenCoords: Array<Double>? = null
        var type: TypeJson? = null
        var userInitiated: Boolean? = false
        var zoom: Double? = 0.0
        var markerId: String? = null
        var bounds: MapBounds? = null
        var scale: Double? = 0.0
        var center: Coords? = null
        // each bit marks a constructor parameter that still takes its default value
        var mask = -1
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for an unknown key. A repeated
            // key overwrites the earlier value, and clearing its bit a second time changes
            // nothing.
            when (reader.selectName(options)) {
                0 -> {
                    bearing = doubleAdapter.fromJson(reader)
                    // An explicit JSON null is rejected instead of being treated as absent; only a
                    // missing key falls back to the default.
                    if (bearing == null) {
                        throw Util.unexpectedNull("bearing", "bearing", reader)
                    }

                    // Clears bit 0, the bearing parameter; each branch below clears the bit of its
                    // own index, e.g. center at index 9 clears 0x200 via 0xfffffdff.
                    mask = mask and 0xfffffffeL.toInt()
                }

                1 -> {
                    coords = coordsAdapter.fromJson(reader)
                    if (coords == null) {
                        throw Util.unexpectedNull("coords", "coords", reader)
                    }

                    mask = mask and 0xfffffffdL.toInt()
                }

                2 -> {
                    screenCoords = arrayOfDoubleAdapter.fromJson(reader)
                    if (screenCoords == null) {
                        throw Util.unexpectedNull("screenCoords", "uiCoords", reader)
                    }

                    mask = mask and 0xfffffffbL.toInt()
                }

                3 -> {
                    type = typeJsonAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }

                    mask = mask and 0xfffffff7L.toInt()
                }

                4 -> {
                    userInitiated = booleanAdapter.fromJson(reader)
                    if (userInitiated == null) {
                        throw Util.unexpectedNull("userInitiated", "userInitiated", reader)
                    }

                    mask = mask and 0xffffffefL.toInt()
                }

                5 -> {
                    zoom = doubleAdapter.fromJson(reader)
                    if (zoom == null) {
                        throw Util.unexpectedNull("zoom", "zoom", reader)
                    }

                    mask = mask and 0xffffffdfL.toInt()
                }

                6 -> {
                    markerId = stringAdapter.fromJson(reader)
                    if (markerId == null) {
                        throw Util.unexpectedNull("markerId", "markerId", reader)
                    }

                    mask = mask and 0xffffffbfL.toInt()
                }

                7 -> {
                    bounds = mapBoundsAdapter.fromJson(reader)
                    if (bounds == null) {
                        throw Util.unexpectedNull("bounds", "bounds", reader)
                    }

                    mask = mask and 0xffffff7fL.toInt()
                }

                8 -> {
                    scale = doubleAdapter.fromJson(reader)
                    if (scale == null) {
                        throw Util.unexpectedNull("scale", "scale", reader)
                    }

                    mask = mask and 0xfffffeffL.toInt()
                }

                9 -> {
                    center = coordsAdapter.fromJson(reader)
                    if (center == null) {
                        throw Util.unexpectedNull("center", "center", reader)
                    }

                    mask = mask and 0xfffffdffL.toInt()
                }

                -1 -> {
                    // Both the name and the value of an unknown key are consumed, so the reader is
                    // positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffc00 is -1 with the low ten bits cleared, meaning all ten keys were seen, so none
        // of the !! assertions can fail. Example: a body with only coords and type leaves the mask
        // at 0xfffffff5 and takes the reflective branch.
        if (mask == 0xfffffc00L.toInt()) {
            return JsonEvent(bearing!!, coords!!, screenCoords!!, type!!, userInitiated!!, zoom!!,
                    markerId!!, bounds!!, scale!!, center!!)
        } else {
            val localConstructorRef = constructorRef
            val constructorToUse: Constructor<JsonEvent>
            if (localConstructorRef == null) {
                // The ten property types are followed by the Int mask and the marker type, the
                // shape of Kotlin's defaults-applying constructor. Any change to JsonEvent's
                // parameters must be mirrored here, or getDeclaredConstructor throws
                // NoSuchMethodException.
                constructorToUse = JsonEvent::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
                       Coords::class.java, Array<Double>::class.java, TypeJson::class.java,
                       Boolean::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                       String::class.java, MapBounds::class.java, Double::class.javaPrimitiveType,
                          Coords::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorToUse
            } else {
                constructorToUse = localConstructorRef
            }
            // Null fills the marker slot. For each set bit the constructor ignores the passed
            // argument and uses the declared default, so a missing zoom yields 0.0.
            return constructorToUse.newInstance(bearing, coords, screenCoords, type,
                    userInitiated, zoom, markerId, bounds, scale, center, mask, null)
        }
    }
}
