/*
 * A stateless Rule whose isActive returns false on every call.
 */
package app.map;

public final class InactiveRule extends Rule {
    @Override
    public final boolean isActive() {
        return false;
    }
}
