/*
 * A stateless Rule whose isActive always returns false.
 */
package app.map;

public final class BlankRule extends Rule {
    @Override
    public final boolean isActive() {
        return false;
    }
}
