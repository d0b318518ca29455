/*
 * Resumption frame for IceServerConfig.fetch: invokeSuspend records the incoming value in result,
 * flags label with its top bit and calls fetch again with 0 and this object, returning fetch's
 * value unchanged.
 */
package coroutines.wrap;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IndexContinuation extends ContinuationImpl {
    public int I$0;
    public Object L$0;
    public int label;
    public Object result;
    public final IceServerConfig this$0;

    public IndexContinuation(IceServerConfig config, ContinuationImpl completion) {
        super(completion);
        this.this$0 = config;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetch(0, this);
    }
}
