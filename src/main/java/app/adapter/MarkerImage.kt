package app.adapter

/**
 * The built-in marker pictures; ImageConverter maps each to its drawable.
 */
enum class MarkerImage {
    LOCATION,
    WARNING,
    INFO,
    PHOTO,
    TARGET,
    PERSON,
    STAR
}
