/*
 * Marker subtype of BiValueConsumer that adds no methods.
 */
package app.codec;

public interface BiValueSink extends BiValueConsumer {
}
