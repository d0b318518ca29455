/*
 * Resumes Service.load. invokeSuspend saves the delivered value in result, sets label's sign bit,
 * and calls load with null and this frame, returning its result. Its slots hold a boolean (Z$0), a
 * Service and a String.
 */
package app.push.service;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceLoadContinuation extends ContinuationImpl {
    public boolean Z$0;
    public Service L$0;
    public String L$1;

    public Object result;
    public final Service this$0;
    public int label;

    public ServiceLoadContinuation(Service service, ContinuationImpl completion) {
        super(completion);
        this.this$0 = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.load(null, this);
    }
}
