/*
 * Resumption frame for Owner.load. On resume it stores the value and calls load with a null first
 * argument and itself; the owner and key fields are not assigned within this class.
 */
package zg;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public Owner owner;
    public String key;
    public Object result;
    public int state;
    public final Owner instance;

    public LoadContinuation(Owner owner, ContinuationImpl continuationBase) {
        super(continuationBase);
        this.instance = owner;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state so the owner resumes instead of starting over
        this.state |= Integer.MIN_VALUE;
        return this.instance.load(null, this);
    }
}
