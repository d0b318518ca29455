/*
 * Provides a default sourceToJson for source adapters; a null source is written as JSON null and
 * the method returns without opening an object.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonWriter

import mapdata.MapDataSource

internal interface MapSourceAdapter {
    fun sourceToJson(writer: JsonWriter, value: MapDataSource?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.run {
            name("id")
            // a non-null source cannot be written
            throw NullPointerException()
        }
    }
}
