package app.map;

import app.adapter.ScreenPoint;

/**
 * The map event for a long press on the map: where it happened as latitude/longitude and as a screen point.
 */
public final class LongPressRule extends Rule {
    public final boolean userInitiated;
    public final double latitude;
    public final double longitude;
    public final ScreenPoint point;

    public LongPressRule(boolean userInitiated, double latitude, double longitude, ScreenPoint point) {
        this.userInitiated = userInitiated;
        this.latitude = latitude;
        this.longitude = longitude;
        this.point = point;
    }

    @Override
    public final boolean isActive() {
        return userInitiated;
    }
}
