/*
 * Checked exception carrying a WebSocket close code; subclasses choose the code through the
 * constructors.
 */
package app.errors;

import java.nio.charset.CharacterCodingException;

import org.java_websocket.framing.CloseFrame;

public class CodedException extends Exception {
    public final int code;

    public CodedException(int code) {
        this.code = code;
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Character coding failures map to CloseFrame.NO_UTF8, and the original exception is kept as
     * the cause.
     */
    public CodedException(CharacterCodingException cause) {
        super(cause);
        this.code = CloseFrame.NO_UTF8;
    }
}
