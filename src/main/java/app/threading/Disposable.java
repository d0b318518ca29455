/*
 * Single-method contract for marking an object as disposed.
 */
package app.threading;

public interface Disposable {
    void dispose();
}
