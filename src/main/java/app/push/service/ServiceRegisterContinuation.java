/*
 * Resumes Service.register. invokeSuspend saves the delivered value in result, sets label's sign
 * bit, and calls register with null and this frame, returning its result. L$0, L$1 and L$2 are
 * slots, with L$2 typed String.
 */
package app.push.service;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceRegisterContinuation extends ContinuationImpl {
    public Service L$0;
    public sg.g_2 L$1;
    public String L$2;

    public Object result;
    public final Service this$0;
    public int label;

    public ServiceRegisterContinuation(Service service, ContinuationImpl completion) {
        super(completion);
        this.this$0 = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.register(null, this);
    }
}
