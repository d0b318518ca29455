/*
 * Resumption state for ServiceAdapter.refreshStoredFlag: when resumed it stores the value in
 * result, sets label's sign bit and calls refreshStoredFlag on the stored adapter with this
 * object, returning whatever that call returns.
 */
package coroutines.wrap;

import app.adapter.ServiceAdapter;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
    public ServiceAdapter L$0;
    public int I$0;
    public int label;
    public Object result;
    public final ServiceAdapter this$0;

    public OwnerContinuation(ServiceAdapter adapter, ContinuationImpl completion) {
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
