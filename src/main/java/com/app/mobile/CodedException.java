package com.app.mobile;

// A printer-link failure carrying the error code the print calls hand back to native code.
public class CodedException extends Exception {
    public final int code;

    public CodedException(String message, int code) {
        super(message);
        this.code = code;
    }
}
