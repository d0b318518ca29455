package coroutines.wrap;

import continuation.BaseContinuation;

import outcome.ResultBox;

import services.Processor;

import suspension.SuspendMarker;

public final class ProcessingContinuation extends BaseContinuation {
    public String L$0;
    public int label;
    public Object result;
    public final Processor this$0;

    public ProcessingContinuation(Processor processor, BaseContinuation completion) {
        super(completion);
        this.this$0 = processor;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        value = this.this$0.process(null, this);
        return value == SuspendMarker.COROUTINE_SUSPENDED ? value : new ResultBox(value);
    }
}
