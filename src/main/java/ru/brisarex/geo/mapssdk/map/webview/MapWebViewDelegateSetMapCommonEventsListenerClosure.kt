/*
 * Flattens each map event into a single MapCommonEvent and passes it to the listener. Blank,
 * disabled, noop and inactive events are dropped. For every other event, the concrete type picks a
 * numeric code and decides which optional fields are filled. Fields that the event's type does not
 * carry are left null.
 */
package ru.brisarex.geo.mapssdk.map.webview

import app.map.BlankRule
import app.map.TouchRule
import app.map.ClosedRangeRule
import app.map.DisabledRule
import app.map.DisabledValueRule
import app.map.EnabledValueRule
import app.map.InactiveRule
import app.map.LongPressRule
import app.map.MapMarker
import app.map.Rule
import app.map.NoopRule
import app.map.OpenRangeRule
import app.map.PercentThresholdRule
import app.map.RangeRule
import app.map.RangeThresholdRule
import app.map.ThresholdRule
import app.map.ValueRule
import app.map.WindowRule
import app.adapter.LatLon
import app.adapter.MapBounds
import app.adapter.MapCommonEvent
import app.adapter.ScreenPoint

internal class MapWebViewDelegateSetMapCommonEventsListenerClosure(private val listener: (MapCommonEvent) -> Unit) :
    (Rule) -> Unit {

    override fun invoke(mapViewEvent: Rule) {
        // These four kinds return early, so the listener never sees them and eventType is never
        // computed for them.
        if (mapViewEvent is BlankRule ||
            mapViewEvent is DisabledRule ||
            mapViewEvent is NoopRule ||
            mapViewEvent is InactiveRule
        ) {
            return
        }
        // The event's isActive flag is reported to the listener as isUserInitiated.
        val isActive: Boolean = mapViewEvent.isActive()
        // Numeric type code of the event; subtypes are checked before their base type
        val eventType: Int = when (mapViewEvent) {
            is ThresholdRule -> when (mapViewEvent) {
                is RangeThresholdRule -> 3
                is PercentThresholdRule -> 4
                else -> 2
            }
            is WindowRule -> 14
            is TouchRule -> 11
            is LongPressRule -> 12
            is MapMarker -> 13
            is ValueRule -> when (mapViewEvent) {
                is DisabledValueRule -> 9
                is EnabledValueRule -> 10
                else -> 8
            }
            is RangeRule -> when (mapViewEvent) {
                is OpenRangeRule -> 6
                is ClosedRangeRule -> 7
                else -> 5
            }
            else -> 1
        }
        // Each field below is filled by its own independent type test, unlike the type code, which
        // takes only the first match. An event that is both a range and a value event would
        // therefore fill zoom, scale and bearing. Range low is reported as zoom and value as
        // bearing.
        val low: Double? = if (mapViewEvent is RangeRule) mapViewEvent.low else null
        val value: Double? = if (mapViewEvent is ValueRule) mapViewEvent.value else null
        // Coordinates are filled only for touch and long-press events. Both branches build the
        // same LatLon from latitude and longitude.
        val latLon: LatLon? =
            if (mapViewEvent is TouchRule) {
                LatLon(latitude = mapViewEvent.latitude, longitude = mapViewEvent.longitude)
            } else if (mapViewEvent is LongPressRule) {
                LatLon(latitude = mapViewEvent.latitude, longitude = mapViewEvent.longitude)
            } else {
                null
            }
        // Bounds come only from threshold events. For example, a RangeThresholdRule gets code 3
        // and has its condition copied into bounds.
        val condition: MapBounds? = if (mapViewEvent is ThresholdRule) {
            mapViewEvent.condition
        } else {
            null
        }
        // The marker id is set only for marker events. Their code is 13, unless the event also
        // matches one of the types tested before MapMarker.
        val markerId: String? = if (mapViewEvent is MapMarker) {
            mapViewEvent.markerId
        } else {
            null
        }
        // Screen coordinates come from the same two event kinds as coords. For those events,
        // coords and uiCoords are always filled together.
        val point: ScreenPoint? = if (mapViewEvent is TouchRule) {
            mapViewEvent.point
        } else if (mapViewEvent is LongPressRule) {
            mapViewEvent.point
        } else {
            null
        }
        // The range high is reported as scale. A ClosedRangeRule that matches no earlier type gets
        // code 7, with zoom set to low and scale set to high.
        val high: Double? = if (mapViewEvent is RangeRule) {
            mapViewEvent.high
        } else {
            null
        }

        listener.invoke(
            MapCommonEvent(
                isUserInitiated = isActive,
                eventType = eventType,
                zoom = low,
                bearing = value,
                coords = latLon,
                bounds = condition,
                markerId = markerId,
                uiCoords = point,
                scale = high
            )
        )
    }

}
