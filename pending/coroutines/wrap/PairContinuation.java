/*
 * Resumption frame for DataSource.submit: each resume saves the delivered value in result, flags
 * label's top bit and re-enters submit with a null first argument and this object, returning
 * submit's value directly.
 */
package coroutines.wrap;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PairContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public int label;
    public Object result;
    public final DataSource this$0;

    public PairContinuation(DataSource source, ContinuationImpl completion) {
        super(completion);
        this.this$0 = source;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.submit(null, this);
    }
}
