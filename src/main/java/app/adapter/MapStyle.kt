package app.adapter

/**
 * A map style, named by the id that controller.changeStyle takes.
 */
data class MapStyle(val id: String)
