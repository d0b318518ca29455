/*
 * A ValueRule subtype; isActive returns the enabled argument, which may be false.
 */
package app.map;

public final class EnabledValueRule extends ValueRule {
    public EnabledValueRule(boolean enabled, double value) {
        super(enabled, value);
    }
}
