/*
 * Unchecked exception with no message or cause.
 */
package app.errors;

public final class CancelledException extends RuntimeException {
    public CancelledException() {
    }
}
