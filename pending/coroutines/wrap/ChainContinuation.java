package coroutines.wrap;

import continuation.BaseContinuation;

public final class ChainContinuation extends BaseContinuation {
    public int label;
    public Object result;
    public final DataSource this$0;

    public ChainContinuation(DataSource source, BaseContinuation completion) {
        super(completion);
        this.this$0 = source;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.check(this);
    }
}
