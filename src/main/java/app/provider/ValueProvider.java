/*
 * Supplies a value on demand through one argument-free get call.
 */
package app.provider;

public interface ValueProvider {
    Object get();
}
