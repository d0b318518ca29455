package app.adapter

/**
 * The map type chosen by a map screen; each maps to one of [MapStyles] (MapImpl uses MAIN).
 */
enum class MapType {
    LIGHT,
    DARK,
    MAIN,
    SATELLITE,
    HYBRID
}
