/*
 * Resumes MessageRelay.relay. invokeSuspend saves the delivered value in result, sets label's sign
 * bit, and calls relay with null and this frame, returning its result unchanged. L$0 and L$1 are
 * slots typed MessageRelay and RemoteMessage.
 */
package app.push.messages;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.vk.push.common.messaging.RemoteMessage;

public final class RemoteMessageContinuation extends ContinuationImpl {
    public MessageRelay L$0;
    public RemoteMessage L$1;

    public Object result;
    public final MessageRelay this$0;
    public int label;

    public RemoteMessageContinuation(MessageRelay messageRelay, ContinuationImpl completion) {
        super(completion);
        this.this$0 = messageRelay;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.relay(null, this);
    }
}
