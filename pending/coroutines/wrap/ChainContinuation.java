/*
 * Carries the suspended state of DataSource.check: on resumption it saves the delivered value,
 * sets label's top bit and re-enters check with itself, returning check's value as is.
 */
package coroutines.wrap;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChainContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final DataSource this$0;

    public ChainContinuation(DataSource source, ContinuationImpl completion) {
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
