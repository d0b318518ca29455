/*
 * Stores a resumed result and re-enters DataSource.load with this same continuation, so load can
 * continue from its saved label and field L$0.
 */
package coroutines.wrap;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiverContinuation extends ContinuationImpl {
    public DataSource L$0;
    public int label;
    public Object result;
    public final DataSource this$0;

    public ReceiverContinuation(DataSource source, ContinuationImpl completion) {
        super(completion);
        this.this$0 = source;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while keeping its low bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.load(this);
    }
}
