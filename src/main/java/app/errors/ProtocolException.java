package app.errors;

public final class ProtocolException extends CodedException {
    public ProtocolException(String message) {
        super(1002, message);
    }
}
