/*
 * Converts each JsonEvent into a Rule subclass chosen by its TypeJson type, copying only the
 * fields that event kind uses. Move events take the flag, coordinates, zoom and bounds. Zoom
 * events take zoom, scale and the flag, rotate events take the flag and bearing, and touch events
 * add a ScreenPoint. Load-stage events carry no data, and null input, None and unlisted types all
 * yield a BlankRule.
 */
package ru.brisarex.geo.mapssdk.map.webview;

import app.adapter.LatLon;
import app.adapter.MapBounds;
import app.adapter.ScreenPoint;

import app.map.BlankRule;
import app.map.ClosedRangeRule;
import app.map.DisabledRule;
import app.map.DisabledValueRule;
import app.map.EnabledValueRule;
import app.map.InactiveRule;
import app.map.LongPressRule;
import app.map.MapMarker;
import app.map.NoopRule;
import app.map.OpenRangeRule;
import app.map.PercentThresholdRule;
import app.map.RangeRule;
import app.map.RangeThresholdRule;
import app.map.Rule;
import app.map.RuleConverter;
import app.map.ThresholdRule;
import app.map.TouchRule;
import app.map.ValueRule;
import app.map.WindowRule;

public final class MapJsonEventConverter implements RuleConverter<JsonEvent> {
    public Rule convert(JsonEvent input) {
        if (input == null) {
            return new BlankRule();
        }
        switch (input.getType()) {
            case None:
                return new BlankRule();
            case Move:
                // Bounds are rebuilt as a MapBounds of the southwest LatLon followed by the
                // northeast LatLon. getCoords, getBounds and both corners are dereferenced without
                // checks, so they must be non-null for move events.
                return new ThresholdRule(
                        input.getUserInitiated(),
                        input.getCoords().getLat(),
                        input.getCoords().getLng(),
                        input.getZoom(),
                        new MapBounds(new LatLon(input.getBounds().getSouthwest().getLat(), input.getBounds().getSouthwest().getLng()), new LatLon(input.getBounds().getNortheast().getLat(), input.getBounds().getNortheast().getLng())));
            case MoveStart:
                // MoveStart passes the same arguments as Move but builds a RangeThresholdRule, and
                // MoveEnd builds a PercentThresholdRule. Only the resulting class tells the three
                // phases apart.
                return new RangeThresholdRule(
                        input.getUserInitiated(),
                        input.getCoords().getLat(),
                        input.getCoords().getLng(),
                        input.getZoom(),
                        new MapBounds(new LatLon(input.getBounds().getSouthwest().getLat(), input.getBounds().getSouthwest().getLng()), new LatLon(input.getBounds().getNortheast().getLat(), input.getBounds().getNortheast().getLng())));
            case MoveEnd:
                return new PercentThresholdRule(
                        input.getUserInitiated(),
                        input.getCoords().getLat(),
                        input.getCoords().getLng(),
                        input.getZoom(),
                        new MapBounds(new LatLon(input.getBounds().getSouthwest().getLat(), input.getBounds().getSouthwest().getLng()), new LatLon(input.getBounds().getNortheast().getLat(), input.getBounds().getNortheast().getLng())));
            case Zoom:
                // The zoom phases map to RangeRule, OpenRangeRule and ClosedRangeRule. These take
                // the user-initiated flag last, while the move rules take it first.
                return new RangeRule(input.getZoom(), input.getScale(), input.getUserInitiated());
            case ZoomStart:
                return new OpenRangeRule(input.getZoom(), input.getScale(), input.getUserInitiated());
            case ZoomEnd:
                return new ClosedRangeRule(input.getZoom(), input.getScale(), input.getUserInitiated());
            case Rotate:
                // The rotate phases map to ValueRule, DisabledValueRule and EnabledValueRule, each
                // taking the flag first and the bearing second.
                return new ValueRule(input.getUserInitiated(), input.getBearing());
            case RotateStart:
                return new DisabledValueRule(input.getUserInitiated(), input.getBearing());
            case RotateEnd:
                return new EnabledValueRule(input.getUserInitiated(), input.getBearing());
            case Touch:
                // getScreenCoords must hold at least two entries: index 0 becomes the
                // ScreenPoint's first value and index 1 its second. A shorter array throws
                // ArrayIndexOutOfBoundsException.
                return new TouchRule(input.getUserInitiated(), input.getCoords().getLat(), input.getCoords().getLng(), new ScreenPoint(input.getScreenCoords()[0], input.getScreenCoords()[1]));
            case LongPress:
                return new LongPressRule(input.getUserInitiated(), input.getCoords().getLat(), input.getCoords().getLng(), new ScreenPoint(input.getScreenCoords()[0], input.getScreenCoords()[1]));
            case OnMarkerClicked:
                // A marker click keeps the marker id. A cluster click keeps only the coordinates
                // and the flag, and here the flag comes last.
                return new MapMarker(input.getUserInitiated(), input.getMarkerId(), input.getCoords().getLat(), input.getCoords().getLng());
            case OnClusterClicked:
                return new WindowRule(input.getCoords().getLat(), input.getCoords().getLng(), input.getUserInitiated());
            // Load, StyleLoad and AllResourcesLoaded map to InactiveRule, NoopRule and
            // DisabledRule respectively, with no data copied from the event.
            case Load:
                return new InactiveRule();
            case StyleLoad:
                return new NoopRule();
            case AllResourcesLoaded:
                return new DisabledRule();
            default:
                return new BlankRule();
        }
    }
}
