/*
 * Abstract base for message outcomes such as EmptyMessage and NoMessage; it declares no members.
 */
package app.push.messages;

public abstract class MessageResult {}
