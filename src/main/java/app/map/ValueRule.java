/*
 * Pairs a single numeric value with an enabled flag; isActive returns the flag and ignores the
 * value.
 */
package app.map;

public class ValueRule extends Rule {
    public final boolean enabled;
    public final double value;

    public ValueRule(boolean enabled, double value) {
        this.enabled = enabled;
        this.value = value;
    }

    @Override
    public final boolean isActive() {
        return enabled;
    }
}
