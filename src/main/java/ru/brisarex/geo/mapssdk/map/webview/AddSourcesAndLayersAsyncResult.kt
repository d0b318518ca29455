/*
 * Holds the sources string and the layers string, returned together as one result.
 */
package ru.brisarex.geo.mapssdk.map.webview

data class AddSourcesAndLayersAsyncResult(val sources: String, val layers: String)
