/*
 * Abstract base whose single contract is isActive, which each subclass implements.
 */
package app.map;

public abstract class Rule {
    public abstract boolean isActive();
}
