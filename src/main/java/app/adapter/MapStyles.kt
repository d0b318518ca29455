package app.adapter

/**
 * The five map styles, one per [MapType].
 */
object MapStyles {
    @JvmField
    val LIGHT = MapStyle("light")

    @JvmField
    val DARK = MapStyle("dark")

    @JvmField
    val DEFAULT = MapStyle("main")

    @JvmField
    val SATELLITE = MapStyle("satellite")

    @JvmField
    val HYBRID = MapStyle("hybrid")
}
