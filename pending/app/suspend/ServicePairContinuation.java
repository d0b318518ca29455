/*
 * Resume frame for ServiceCalls.callPair: invokeSuspend keeps the resumed value in result and sets
 * the label's top bit before it re-enters callPair with this frame.
 */
package app.suspend;

import base.ResultHolder;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import service.ServiceCalls;

public final class ServicePairContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceCalls calls;

    public ServicePairContinuation(ServiceCalls calls, ContinuationImpl continuation) {
        super(continuation);
        this.calls = calls;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        obj = this.calls.callPair(null, null, this);
        // If callPair suspends again, the marker is returned as is; otherwise its value is wrapped
        // in a ResultHolder.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new ResultHolder(obj);
    }
}
