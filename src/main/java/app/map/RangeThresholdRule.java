/*
 * A ThresholdRule subtype with no added state; its arguments pass through unchanged, and isActive
 * returns enabled.
 */
package app.map;

import app.adapter.MapBounds;

public final class RangeThresholdRule extends ThresholdRule {
    public RangeThresholdRule(boolean enabled, double threshold, double minValue, double maxValue, MapBounds condition) {
        super(enabled, threshold, minValue, maxValue, condition);
    }
}
