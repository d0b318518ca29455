/*
 * Looks up a string by name, with a fallback value for when no match is found.
 */
package app.resources;

public interface StringResolver {
    String getString(String name, String fallback);
}
