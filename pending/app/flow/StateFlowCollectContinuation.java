/*
 * Resumption state for StateFlowImpl.collect: invokeSuspend stores the incoming value in result,
 * sets the top bit of state and re-enters collect with this continuation.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import jobs.CallbackHolder;

public final class StateFlowCollectContinuation extends ContinuationImpl {
    public CallbackHolder holder;
    public StateSlot slot;
    public int state;
    public final StateFlowImpl stateFlow;
    public FlowCollector emitter;
    public Object result;
    public Object value;
    public StateFlowImpl flow;

    public StateFlowCollectContinuation(StateFlowImpl stateFlowImpl, Continuation continuation) {
        super(continuation);
        this.stateFlow = stateFlowImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        this.stateFlow.collect(null, this);
        // The value returned by collect is dropped and the suspension marker is always returned,
        // so the caller always treats this resumption as still suspended.
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
