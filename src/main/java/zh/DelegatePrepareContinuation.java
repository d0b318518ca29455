/*
 * Resumption frame for DelegateOwner.prepare. Unlike instance, which is final and set in the
 * constructor, the owner field is left unassigned here; invokeSuspend saves the resumed value and
 * re-enters prepare with this frame.
 */
package zh;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegatePrepareContinuation extends ContinuationImpl {
    public DelegateOwner owner;
    public Object result;
    public int state;
    public final DelegateOwner instance;

    public DelegatePrepareContinuation(DelegateOwner delegateOwner, ContinuationImpl continuationBase) {
        super(continuationBase);
        this.instance = delegateOwner;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state so the owner resumes instead of starting over
        this.state |= Integer.MIN_VALUE;
        return this.instance.prepare(this);
    }
}
