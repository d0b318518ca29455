/*
 * Declares a collect operation that takes a FlowEmitter and a continuation.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface FlowCollector {
    Object collect(FlowEmitter flowEmitter, Continuation continuation);
}
