/*
 * Coded exception fixed to the CloseFrame.TOOBIG close code that also records a size limit.
 */
package app.errors;

import org.java_websocket.framing.CloseFrame;

public final class MessageTooBigException extends CodedException {
    public final int maxSize;

    public MessageTooBigException(int maxSize) {
        super(CloseFrame.TOOBIG);
        this.maxSize = maxSize;
    }

    public MessageTooBigException(String message, int maxSize) {
        super(CloseFrame.TOOBIG, message);
        this.maxSize = maxSize;
    }

    public MessageTooBigException(String message) {
        // Without a known limit, maxSize is set to Integer.MAX_VALUE.
        this(message, Integer.MAX_VALUE);
    }
}
