package coroutines.wrap;

import app.adapter.ServiceAdapter;

import continuation.BaseContinuation;

import outcome.ResultBox;

import suspension.SuspendMarker;

public final class WrapperContinuation extends BaseContinuation {
    public int label;
    public Object result;
    public final ServiceAdapter this$0;

    public WrapperContinuation(ServiceAdapter adapter, BaseContinuation completion) {
        super(completion);
        this.this$0 = adapter;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        value = this.this$0.registerApp(null, this);
        return value == SuspendMarker.COROUTINE_SUSPENDED ? value : new ResultBox(value);
    }
}
