package zg;

import hc.Singletons;
import di.TextValue;

import ic.ContinuationBase;

public final class ReadTextContinuation extends ContinuationBase {
    public Object result;
    public int state;
    public final Owner instance;

    public ReadTextContinuation(Owner owner, ContinuationBase continuationBase) {
        this.instance = owner;
        super(continuationBase);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state so the owner resumes instead of starting over
        this.state |= Integer.MIN_VALUE;
        Object value = this.instance.readText(this);
        if (value == Singletons.COROUTINE_SUSPENDED) {
            return value;
        }
        return new TextValue((String) value);
    }
}
