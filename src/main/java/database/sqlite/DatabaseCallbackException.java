/*
 * Unchecked exception that tags a wrapped Throwable with an int callbackType; getCause returns the
 * stored field, which is also passed to RuntimeException.
 */
package database.sqlite;

public final class DatabaseCallbackException extends RuntimeException {
    public final int callbackType;
    public final Throwable cause;

    @Override
    public final Throwable getCause() {
        return this.cause;
    }

    public DatabaseCallbackException(int callbackType, Throwable cause) {
        super(cause);
        this.callbackType = callbackType;
        this.cause = cause;
    }
}
