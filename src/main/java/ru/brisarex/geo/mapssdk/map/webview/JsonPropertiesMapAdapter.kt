/*
 * Serializes a string-keyed property map to JSON text through Moshi's raw Map adapter.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Moshi

internal class JsonPropertiesMapAdapter(private val moshi: Moshi) {
    fun toJson(map: Map<String, Any>): String =
        moshi.adapter(Map::class.java).toJson(map)
}
