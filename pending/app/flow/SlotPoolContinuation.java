/*
 * Resumption state for SlotPool.awaitSlot. invokeSuspend stores the resume value, sets the top bit
 * of state and re-enters awaitSlot for the same pool with this continuation.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import jobs.CallbackHolder;

public final class SlotPoolContinuation extends ContinuationImpl {
    public CallbackHolder holder;
    public SlotPool savedPool;
    public PendingResumeSlot slot;
    public final SlotPool pool;
    public FlowCollector emitter;
    public int state;
    public Object value;

    public SlotPoolContinuation(SlotPool slotPool, Continuation continuation) {
        super(continuation);
        this.pool = slotPool;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        // awaitSlot's return value is ignored and the suspension marker is always returned, so the
        // caller stays suspended.
        SlotPool.awaitSlot(this.pool, null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
