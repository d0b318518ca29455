/*
 * A ThresholdRule subtype that adds nothing: all five constructor arguments pass straight through,
 * and isActive returns enabled.
 */
package app.map;

import app.adapter.MapBounds;

public final class PercentThresholdRule extends ThresholdRule {
    public PercentThresholdRule(boolean enabled, double threshold, double minValue, double maxValue, MapBounds condition) {
        super(enabled, threshold, minValue, maxValue, condition);
    }
}
