/*
 * A MessageResult with one shared INSTANCE, so callers can compare against it by reference.
 */
package app.push.messages;

public final class NoMessage extends MessageResult {
    public static final NoMessage INSTANCE = new NoMessage();
}
