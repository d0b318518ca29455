package coroutines.wrap;

import app.push.messages.MessageClient;

import continuation.BaseContinuation;

import outcome.ResultBox;

import suspension.SuspendMarker;

public final class CallContinuation extends BaseContinuation {
    public int label;
    public Object result;
    public final MessageClient this$0;

    public CallContinuation(MessageClient client, BaseContinuation completion) {
        super(completion);
        this.this$0 = client;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        value = this.this$0.call(null, null, this);
        return value == SuspendMarker.COROUTINE_SUSPENDED ? value : new ResultBox(value);
    }
}
