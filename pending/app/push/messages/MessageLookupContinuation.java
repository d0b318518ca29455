package app.push.messages;

public final class MessageLookupContinuation extends ic.c_2 {
    public MessageProcessor L$0;

    public Object result;
    public final MessageProcessor this$0;
    public int label;

    public MessageLookupContinuation(MessageProcessor messageProcessor, ic.c_2 completion) {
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
