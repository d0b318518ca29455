/*
 * A RangeRule with no added fields; whether it is active comes only from enabled.
 */
package app.map;

public final class OpenRangeRule extends RangeRule {
    public OpenRangeRule(double low, double high, boolean enabled) {
        super(low, high, enabled);
    }
}
