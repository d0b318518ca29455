package app.map.view

/**
 * A view that holds the map's [DependencyContainer] for its children (the MapView for its
 * MapWebView and CompassView).
 */
interface DependencyContainerOwner {
    val depsContainer: DependencyContainer
}
