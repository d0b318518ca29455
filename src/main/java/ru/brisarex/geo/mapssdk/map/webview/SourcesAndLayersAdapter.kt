/*
 * Turns a list of arbitrary values into JSON text with Moshi's List adapter.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Moshi

internal class SourcesAndLayersAdapter(private val moshi: Moshi) {
    fun toJson(list: List<Any>): String = moshi.adapter<List<*>>(List::class.java).toJson(list)
}
