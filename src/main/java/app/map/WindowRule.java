/*
 * A final Rule with start and end points and an enabled flag; isActive returns the flag.
 */
package app.map;

public final class WindowRule extends Rule {
    public final boolean enabled;
    public final double start;
    public final double end;

    /**
     * A start above end is accepted unchanged.
     */
    public WindowRule(double start, double end, boolean enabled) {
        this.enabled = enabled;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean isActive() {
        return enabled;
    }
}
