/*
 * Resume frame for ServiceCalls.callResult: invokeSuspend stores the value it is resumed with,
 * then calls callResult again, passing this frame.
 */
package app.suspend;

import base.ResultHolder;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import service.ServiceCalls;

public final class ServiceCallContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceCalls calls;

    public ServiceCallContinuation(ServiceCalls calls, ContinuationImpl continuation) {
        super(continuation);
        this.calls = calls;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the frame as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        obj = this.calls.callResult(null, this);
        // The suspension marker passes straight through. Any other return is the completed result,
        // which is wrapped in a ResultHolder before it goes back to the resumer.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new ResultHolder(obj);
    }
}
