package app.errors;

public final class MessageTooBigException extends CodedException {
    public final int maxSize;

    public MessageTooBigException(int maxSize) {
        super(1009);
        this.maxSize = maxSize;
    }

    public MessageTooBigException(String message, int maxSize) {
        super(1009, message);
        this.maxSize = maxSize;
    }

    public MessageTooBigException(String message) {
        this(message, Integer.MAX_VALUE);
    }
}
