/*
 * Joins collecting and emitting in one type, restating emit from FlowEmitter.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface FlowCollectorEmitter extends FlowCollector, FlowEmitter {
    @Override
    Object emit(Object obj, Continuation continuation);
}
