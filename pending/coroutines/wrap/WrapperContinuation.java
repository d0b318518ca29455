/*
 * Resumption state for ServiceAdapter.registerApp: invokeSuspend saves the value in result, sets
 * label's sign bit and re-enters registerApp with a null argument and this object.
 */
package coroutines.wrap;

import app.adapter.ServiceAdapter;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import outcome.ResultBox;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class WrapperContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ServiceAdapter this$0;

    public WrapperContinuation(ServiceAdapter adapter, ContinuationImpl completion) {
        super(completion);
        this.this$0 = adapter;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        value = this.this$0.registerApp(null, this);
        // Any non-suspended result is boxed in a new ResultBox; COROUTINE_SUSPENDED is passed back
        // bare.
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : new ResultBox(value);
    }
}
