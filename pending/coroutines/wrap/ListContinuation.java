/*
 * Resumption frame for Loader.loadList: invokeSuspend keeps the delivered value in result, sets
 * the top bit of label and calls loadList on the stored loader with this object, passing its
 * return value straight back.
 */
package coroutines.wrap;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import holder.ValueHolder;

public final class ListContinuation extends ContinuationImpl {
    public Loader L$0;
    public ValueHolder L$1;
    public int label;
    public Object result;
    public final Loader this$0;

    public ListContinuation(Loader loader, ContinuationImpl completion) {
        super(completion);
        this.this$0 = loader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadList(this);
    }
}
