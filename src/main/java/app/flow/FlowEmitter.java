/*
 * Declares emit, which passes one value on along with a continuation.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface FlowEmitter {
    Object emit(Object obj, Continuation continuation);
}
