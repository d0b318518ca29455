package zg;

import ic.ContinuationBase;

public final class UpdateContinuation extends ContinuationBase {
    public Owner owner;
    public Object result;
    public int state;
    public final Owner instance;

    public UpdateContinuation(Owner owner, ContinuationBase continuationBase) {
        this.instance = owner;
        super(continuationBase);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state so the owner resumes instead of starting over
        this.state |= Integer.MIN_VALUE;
        return this.instance.update(this);
    }
}
