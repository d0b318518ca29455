/*
 * Holds low and high bounds plus an enabled flag; isActive returns only the flag.
 */
package app.map;

public class RangeRule extends Rule {
    public final boolean enabled;
    public final double low;
    public final double high;

    /**
     * The bounds come before the flag, unlike ValueRule, and low above high is not rejected.
     */
    public RangeRule(double low, double high, boolean enabled) {
        this.enabled = enabled;
        this.low = low;
        this.high = high;
    }

    @Override
    public final boolean isActive() {
        return enabled;
    }
}
