/*
 * Resumption state for DelegateEmitter.emit. invokeSuspend records the value it is resumed with,
 * sets the top bit of state and calls emit on the delegate again with this continuation, returning
 * the result.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmitDelegateContinuation extends ContinuationImpl {
    public final DelegateEmitter delegate;
    public FlowCollector emitter;
    public Object item;
    public int state;
    public Object value;

    public EmitDelegateContinuation(DelegateEmitter delegateEmitter, Continuation continuation) {
        super(continuation);
        this.delegate = delegateEmitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.delegate.emit(null, this);
    }
}
