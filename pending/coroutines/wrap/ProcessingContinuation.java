/*
 * Resumption state for Processor.process: invokeSuspend saves the delivered value in result, sets
 * label's sign bit and calls process again with a null argument and this object.
 */
package coroutines.wrap;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import outcome.ResultBox;

import services.Processor;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ProcessingContinuation extends ContinuationImpl {
    public String L$0;
    public int label;
    public Object result;
    public final Processor this$0;

    public ProcessingContinuation(Processor processor, ContinuationImpl completion) {
        super(completion);
        this.this$0 = processor;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        value = this.this$0.process(null, this);
        // A suspension marker from process is returned as is so the caller stays suspended; any
        // finished value is wrapped in a new ResultBox.
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : new ResultBox(value);
    }
}
