/*
 * Bundles a threshold, a minValue and maxValue pair, a MapBounds condition and an enabled flag.
 * isActive looks only at the flag and ignores the numbers and the condition.
 */
package app.map;

import app.adapter.MapBounds;

public class ThresholdRule extends Rule {
    public final boolean enabled;
    public final double threshold;
    public final double minValue;
    public final double maxValue;
    public final MapBounds condition;

    /**
     * The fields are stored as given; nothing checks that threshold lies between minValue and
     * maxValue.
     */
    public ThresholdRule(boolean enabled, double threshold, double minValue, double maxValue, MapBounds condition) {
        this.enabled = enabled;
        this.threshold = threshold;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.condition = condition;
    }

    @Override
    public final boolean isActive() {
        return enabled;
    }
}
