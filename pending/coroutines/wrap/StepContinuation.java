/*
 * Resumption frame for the static Loader.loadStep: the resumed value goes into result, label gets
 * its top bit set, and the stored loader is passed explicitly with this object.
 */
package coroutines.wrap;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepContinuation extends ContinuationImpl {
    public Loader L$0;
    public int label;
    public Object result;
    public final Loader this$0;

    public StepContinuation(Loader loader, ContinuationImpl completion) {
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
