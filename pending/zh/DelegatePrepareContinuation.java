package zh;

import ic.ContinuationBase;

public final class DelegatePrepareContinuation extends ContinuationBase {
    public DelegateOwner owner;
    public Object result;
    public int state;
    public final DelegateOwner instance;

    public DelegatePrepareContinuation(DelegateOwner delegateOwner, ContinuationBase continuationBase) {
        this.instance = delegateOwner;
        super(continuationBase);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state so the owner resumes instead of starting over
        this.state |= Integer.MIN_VALUE;
        return this.instance.prepare(this);
    }
}
