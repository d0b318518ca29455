/*
 * Resumes Service.handle. invokeSuspend saves the delivered value in result, sets label's sign
 * bit, and calls handle with null and this frame, returning its result. L$0 and L$1 are slots
 * typed Service and Object.
 */
package app.push.service;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceHandleContinuation extends ContinuationImpl {
    public Service L$0;
    public Object L$1;

    public Object result;
    public final Service this$0;
    public int label;

    public ServiceHandleContinuation(Service service, ContinuationImpl completion) {
        super(completion);
        this.this$0 = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handle(null, this);
    }
}
