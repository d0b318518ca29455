/*
 * Resumption state for EmitterImpl.emit. invokeSuspend keeps the value it is resumed with, sets
 * the sign bit of state and re-enters emit with this object, handing back whatever emit returns.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class EmitterContinuation extends ContinuationImpl {
    public EmitterImpl savedEmitter;
    public final EmitterImpl emitter;
    public int state;
    public Object value;

    public EmitterContinuation(EmitterImpl emitterImpl, Continuation continuation) {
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
