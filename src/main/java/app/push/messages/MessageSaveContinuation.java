/*
 * Resumes the static MessageStorage.save. invokeSuspend stores the delivered value, sets label's
 * sign bit, and calls save with the owning storage and this frame. The class has no extra slots.
 */
package app.push.messages;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessageSaveContinuation extends ContinuationImpl {

    public Object result;
    public final MessageStorage this$0;
    public int label;

    public MessageSaveContinuation(MessageStorage messageStorage, ContinuationImpl completion) {
        super(completion);
        this.this$0 = messageStorage;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MessageStorage.save(this.this$0, this);
    }
}
