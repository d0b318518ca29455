package collections

import mapstate.MapState

/**
 * Waits on a MapView for its map to load, then receives the ready [MapState].
 */
fun interface StateHolder {
    fun onMapReady(state: MapState)
}
