package coroutines.wrap;

import app.adapter.ServiceAdapter;

import continuation.BaseContinuation;

public final class OwnerContinuation extends BaseContinuation {
    public ServiceAdapter L$0;
    public int I$0;
    public int label;
    public Object result;
    public final ServiceAdapter this$0;

    public OwnerContinuation(ServiceAdapter adapter, BaseContinuation completion) {
        super(completion);
        this.this$0 = adapter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refreshStoredFlag(this);
    }
}
