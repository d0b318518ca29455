/*
 * Resumption state for MessageClient.call: invokeSuspend stores the delivered value in result,
 * marks label and calls call again with this object as its continuation.
 */
package coroutines.wrap;

import app.push.messages.MessageClient;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import outcome.ResultBox;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class CallContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final MessageClient this$0;

    public CallContinuation(MessageClient client, ContinuationImpl completion) {
        super(completion);
        this.this$0 = client;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Setting the sign bit of label follows the Kotlin continuation convention for flagging a
        // frame that is being resumed rather than newly created.
        this.label |= Integer.MIN_VALUE;
        value = this.this$0.call(null, null, this);
        // A COROUTINE_SUSPENDED marker passes through unchanged; any other value is wrapped in a
        // new ResultBox.
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : new ResultBox(value);
    }
}
