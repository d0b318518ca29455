/*
 * A RangeRule with no added state; isActive still returns enabled.
 */
package app.map;

public final class ClosedRangeRule extends RangeRule {
    public ClosedRangeRule(double low, double high, boolean enabled) {
        super(low, high, enabled);
    }
}
