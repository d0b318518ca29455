package coroutines.wrap;

import continuation.BaseContinuation;

public final class StepContinuation extends BaseContinuation {
    public Loader L$0;
    public int label;
    public Object result;
    public final Loader this$0;

    public StepContinuation(Loader loader, BaseContinuation completion) {
        super(completion);
        this.this$0 = loader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return Loader.loadStep(this.this$0, this);
    }
}
