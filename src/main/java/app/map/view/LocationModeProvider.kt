package app.map.view

/**
 * How the map treats the user's location, as configured in the map defaults: NONE, FOLLOW (the
 * map follows the user) or ADAPT.
 */
enum class LocationModeProvider { NONE, FOLLOW, ADAPT }
