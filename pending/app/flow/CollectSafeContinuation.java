/*
 * Resumption state for SafeFlow.collect. invokeSuspend keeps the resume value in value, sets the
 * top bit of state and calls collect again with a null emitter and this continuation, returning
 * that result unchanged.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class CollectSafeContinuation extends ContinuationImpl {
    public long count;
    public FlowCollector emitter;
    public Throwable error;
    public final SafeFlow flow;
    public SafeFlow savedFlow;
    public int state;
    public Object value;

    public CollectSafeContinuation(SafeFlow safeFlow, Continuation continuation) {
        super(continuation);
        this.flow = safeFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.flow.collect(null, this);
    }
}
