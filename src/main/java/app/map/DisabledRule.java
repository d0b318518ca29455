/*
 * A stateless Rule that is never active: isActive returns false unconditionally.
 */
package app.map;

public final class DisabledRule extends Rule {
    @Override
    public final boolean isActive() {
        return false;
    }
}
