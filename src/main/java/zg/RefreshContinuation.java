/*
 * Resumption frame for Owner.refresh. invokeSuspend sets result and raises the top bit of state,
 * so a value such as 3 reads as -2147483645, then returns refresh's result, which may be
 * COROUTINE_SUSPENDED.
 */
package zg;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public Owner owner;
    public Object result;
    public int state;
    public final Owner instance;

    public RefreshContinuation(Owner owner, ContinuationImpl continuationBase) {
        super(continuationBase);
        this.instance = owner;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state so the owner resumes instead of starting over
        this.state |= Integer.MIN_VALUE;
        return this.instance.refresh(this);
    }
}
