/*
 * Unchecked exception with a message and an optional cause.
 */
package app.codec;

public final class DataException extends RuntimeException {

	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}

}
