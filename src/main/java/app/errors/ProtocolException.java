/*
 * Coded exception whose code is always CloseFrame.PROTOCOL_ERROR.
 */
package app.errors;

import org.java_websocket.framing.CloseFrame;

public final class ProtocolException extends CodedException {
    public ProtocolException(String message) {
        super(CloseFrame.PROTOCOL_ERROR, message);
    }
}
