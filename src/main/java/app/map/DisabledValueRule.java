/*
 * A ValueRule subtype; despite its name, isActive returns the enabled argument.
 */
package app.map;

public final class DisabledValueRule extends ValueRule {
    public DisabledValueRule(boolean enabled, double value) {
        super(enabled, value);
    }
}
