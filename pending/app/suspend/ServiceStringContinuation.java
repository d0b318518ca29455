/*
 * Resume frame for ServiceCalls.callText. Unlike the other frames, it converts a completed result
 * into a TextResult instead of a ResultHolder.
 */
package app.suspend;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import service.ServiceCalls;

import texts.TextResult;

public final class ServiceStringContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceCalls calls;

    public ServiceStringContinuation(ServiceCalls calls, ContinuationImpl continuation) {
        super(continuation);
        this.calls = calls;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        obj = this.calls.callText(this);
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        // A completed result must be a String, because it is cast before wrapping; the suspension
        // marker was already returned above.
        String text = (String) obj;
        return new TextResult(text);
    }
}
