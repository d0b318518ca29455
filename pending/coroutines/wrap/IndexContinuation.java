package coroutines.wrap;

import continuation.BaseContinuation;

public final class IndexContinuation extends BaseContinuation {
    public int I$0;
    public Object L$0;
    public int label;
    public Object result;
    public final IceServerConfig this$0;

    public IndexContinuation(IceServerConfig config, BaseContinuation completion) {
        super(completion);
        this.this$0 = config;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetch(0, this);
    }
}
