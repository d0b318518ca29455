/*
 * Resumption state for EmitterImpl.emit: invokeSuspend keeps the incoming value, sets the top bit
 * of state and calls emit again with this continuation, returning its result.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class EmitContinuation extends ContinuationImpl {
    public final EmitterImpl emitter;
    public int state;
    public Object value;

    public EmitContinuation(EmitterImpl emitterImpl, Continuation continuation) {
        super(continuation);
        this.emitter = emitterImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }
}
