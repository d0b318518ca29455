/*
 * Resumes the static MessageRelay.relayAll. invokeSuspend stores the delivered value, sets label's
 * sign bit, and calls relayAll with the owning relay, null and this frame. L$0 through L$3 are
 * slots, and the last one is typed List.
 */
package app.push.messages;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class MessageListContinuation extends ContinuationImpl {
    public MessageRelay L$0;
    public Object L$1;
    public Object L$2;
    public List L$3;

    public Object result;
    public final MessageRelay this$0;
    public int label;

    public MessageListContinuation(MessageRelay messageRelay, ContinuationImpl completion) {
        super(completion);
        this.this$0 = messageRelay;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MessageRelay.relayAll(this.this$0, null, this);
    }
}
