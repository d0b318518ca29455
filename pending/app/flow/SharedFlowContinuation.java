/*
 * Resumes SharedFlowImpl.collect. The value given to invokeSuspend goes into result, the sign bit
 * of state is set, and collect is re-entered with a null collector and this object, whose result
 * is returned as is.
 */
package app.flow;

import channels.FlowBuffer;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SharedFlowContinuation extends ContinuationImpl {
    public FlowBuffer buffer;
    public Object result;
    public int state;
    public final SharedFlowImpl sharedFlow;

    public SharedFlowContinuation(SharedFlowImpl sharedFlowImpl, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.sharedFlow = sharedFlowImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.sharedFlow.collect(null, this);
    }
}
