/*
 * A stateless Rule that always reports itself inactive through isActive.
 */
package app.map;

public final class NoopRule extends Rule {
    @Override
    public final boolean isActive() {
        return false;
    }
}
