package app.map.view

object LogoAlignments {
    @JvmField
    val DEFAULT = LogoAlignment.BottomStart
}
