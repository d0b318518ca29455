/*
 * Resumption state for SafeEmitter.emit. invokeSuspend stores the incoming value, sets the sign
 * bit of state and re-enters emit with a null value and this continuation, passing back its
 * result.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class EmitSafeContinuation extends ContinuationImpl {
    public SafeEmitter savedEmitter;
    public final SafeEmitter emitter;
    public Object extra;
    public int state;
    public Object value;

    public EmitSafeContinuation(SafeEmitter safeEmitter, Continuation continuation) {
        super(continuation);
        this.emitter = safeEmitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }
}
