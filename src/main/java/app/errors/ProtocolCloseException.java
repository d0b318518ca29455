/*
 * Coded exception whose code is either given directly or fixed to PROTOCOL_ERROR.
 */
package app.errors;

import org.java_websocket.framing.CloseFrame;

public final class ProtocolCloseException extends CodedException {
    public ProtocolCloseException(int code) {
        super(code);
    }

    public ProtocolCloseException(String message) {
        super(CloseFrame.PROTOCOL_ERROR, message);
    }
}
