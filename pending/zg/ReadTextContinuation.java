/*
 * Resumption frame for the owner's readText suspend call. On resume it re-enters readText with
 * itself and wraps a finished String result in a TextValue.
 */
package zg;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import di.TextValue;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadTextContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final Owner instance;

    public ReadTextContinuation(Owner owner, ContinuationImpl continuationBase) {
        super(continuationBase);
        this.instance = owner;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state so the owner resumes instead of starting over
        this.state |= Integer.MIN_VALUE;
        Object value = this.instance.readText(this);
        // COROUTINE_SUSPENDED must pass through unwrapped so the caller suspends too. Any other
        // value is cast to String, which throws ClassCastException if it is not one.
        if (value == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return value;
        }
        return new TextValue((String) value);
    }
}
