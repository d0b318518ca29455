/*
 * Resumption state for FlowSource.collect. invokeSuspend keeps the resume value in result, sets
 * the sign bit of state and calls collect again with a null collector and this continuation,
 * returning its result directly.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import slots.SlotHolder;

public final class FlowCollectContinuation extends ContinuationImpl {
    public Object result;
    public SlotHolder slotHolder;
    public int state;
    public final FlowSource source;

    public FlowCollectContinuation(FlowSource flowSource, Continuation continuation) {
        super(continuation);
        this.source = flowSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.source.collect(null, this);
    }
}
