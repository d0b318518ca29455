/*
 * Resumes CallingAppRepo.load. invokeSuspend keeps the delivered value in result, sets label's
 * sign bit, and calls load again with null and this frame. L$0 and L$1 are slots typed
 * CallingAppIds and CallingAppRepo. Nothing in this class reads or writes those slots.
 */
package app.push.messages;

import com.vk.push.core.domain.model.CallingAppIds;

public final class CallingAppContinuation extends ic.c_2 {
    public CallingAppIds L$0;
    public CallingAppRepo L$1;

    public Object result;
    public final CallingAppRepo this$0;
    public int label;

    public CallingAppContinuation(CallingAppRepo repo, ic.c_2 completion) {
        super(completion);
        this.this$0 = repo;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object loaded = this.this$0.load(null, this);
        // A suspension marker passes through; a finished value gets wrapped.
        return loaded == hc.a_2.COROUTINE_SUSPENDED ? loaded : new cc.h_2(loaded);
    }
}
