/*
 * Resumes Service.sendAnalytics. invokeSuspend saves the delivered value in result, sets label's
 * sign bit, and calls sendAnalytics with two nulls and this frame. It has slots for a long (J$0),
 * an AnalyticsSender, a String and an Object.
 */
package app.push.service;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.vk.push.common.analytics.AnalyticsSender;

public final class AnalyticsSendContinuation extends ContinuationImpl {
    public long J$0;

    public AnalyticsSender L$0;
    public String L$1;
    public Object L$2;

    public Object result;
    public final Service this$0;
    public int label;

    public AnalyticsSendContinuation(Service service, ContinuationImpl completion) {
        super(completion);
        this.this$0 = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendAnalytics(null, null, this);
    }
}
