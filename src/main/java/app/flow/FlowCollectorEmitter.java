/*
 * Joins collecting and emitting in one type, restating emit from FlowCollector.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public interface FlowCollectorEmitter extends Flow, FlowCollector {
    @Override
    Object emit(Object obj, Continuation continuation);
}
