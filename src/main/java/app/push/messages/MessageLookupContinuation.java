/*
 * Resumes MessageProcessor.lookup. invokeSuspend saves the delivered value in result, sets label's
 * sign bit, and calls lookup with null and this frame, returning its result unchanged. L$0 is a
 * MessageProcessor slot.
 */
package app.push.messages;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessageLookupContinuation extends ContinuationImpl {
    public MessageProcessor L$0;

    public Object result;
    public final MessageProcessor this$0;
    public int label;

    public MessageLookupContinuation(MessageProcessor messageProcessor, ContinuationImpl completion) {
        super(completion);
        this.this$0 = messageProcessor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.lookup(null, this);
    }
}
