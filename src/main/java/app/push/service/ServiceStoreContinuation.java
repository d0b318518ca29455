/*
 * Resumes Store.store. invokeSuspend saves the delivered value in result, sets label's sign bit,
 * and calls store with three nulls and this frame, returning its result. L$0 through L$3 are
 * slots, with L$2 typed Serializable.
 */
package app.push.service;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class ServiceStoreContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Serializable L$2;
    public oc.l_2 L$3;

    public Object result;
    public final Store this$0;
    public int label;

    public ServiceStoreContinuation(Store store, ContinuationImpl completion) {
        super(completion);
        this.this$0 = store;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.store(null, null, null, this);
    }
}
