/*
 * Resumption state for FlowUtils.emitInternal. invokeSuspend stores the resume value in value,
 * sets the top bit of state and calls emitInternal again with null arguments, false and this
 * continuation, returning its result directly.
 */
package app.flow;

import channels.SlotBuffer;
import channels.SlotSet;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelSendContinuation extends ContinuationImpl {
    public boolean closed;
    public FlowCollector emitter;
    public int state;
    public SlotBuffer slotBuffer;
    public SlotSet slotSet;
    public Object value;

    public ChannelSendContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return FlowUtils.emitInternal(null, null, false, this);
    }
}
