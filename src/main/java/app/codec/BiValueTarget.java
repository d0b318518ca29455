/*
 * Marker subtype of BiValueConsumer that adds no methods.
 */
package app.codec;

public interface BiValueTarget extends BiValueConsumer {
}
