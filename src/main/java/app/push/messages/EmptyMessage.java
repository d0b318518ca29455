/*
 * A stateless MessageResult; unlike NoMessage, it has no shared instance.
 */
package app.push.messages;

public final class EmptyMessage extends MessageResult {}
