/*
 * Resumes the static Opener.open. invokeSuspend stores the delivered value, sets label's sign bit,
 * and calls open with the owning Opener and this frame, returning its result. L$0 and L$1 are
 * slots typed Opener and AnalyticsSender.
 */
package app.push.service;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.vk.push.common.analytics.AnalyticsSender;

public final class ServiceOpenContinuation extends ContinuationImpl {
    public Opener L$0;
    public AnalyticsSender L$1;

    public Object result;
    public final Opener this$0;
    public int label;

    public ServiceOpenContinuation(Opener opener, ContinuationImpl completion) {
        super(completion);
        this.this$0 = opener;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return Opener.open(this.this$0, this);
    }
}
