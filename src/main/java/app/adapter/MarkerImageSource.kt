package app.adapter

/**
 * Where a marker's picture comes from: a [MarkerImage] (the default, a location pin), a drawable
 * resource id or a Bitmap, as the three MapWebViewDelegate.addMarker variants take.
 */
data class MarkerImageSource(val value: Any = MarkerImage.LOCATION)
