package app.errors;

public final class ProtocolCloseException extends CodedException {
    public ProtocolCloseException(int code) {
        super(code);
    }

    public ProtocolCloseException(String message) {
        super(1002, message);
    }
}
