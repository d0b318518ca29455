/*
 * Two-argument suspend lambda that returns the current text of a TextOwner's holder, or "" when
 * the owner has no holder. It never suspends, so invokeSuspend returns its answer directly. create
 * and invoke each build a fresh instance with the same owner and variant, bound to the given
 * continuation.
 */
package app.suspend;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import textsource.TextHolder;
import textsource.TextOwner;

public final class TextFetchLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in create, invoke and invokeSuspend. Values other than 0, 1 and 2 take
     * the default branch and are copied as 3, so variant 7 yields copies with variant 3.
     */
    public final int variant;
    public final TextOwner owner;

    /**
     * super(2, …) declares arity 2 to match Function2; continuation is the completion that
     * receives the result.
     */
    public TextFetchLambda(TextOwner textOwner, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.owner = textOwner;
    }

    /**
     * The lambda's argument obj is dropped, so only owner, variant and the new continuation carry
     * over to the copy.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (variant) {
            case 0:
                return new TextFetchLambda(this.owner, continuation, 0);
            case 1:
                return new TextFetchLambda(this.owner, continuation, 1);
            case 2:
                return new TextFetchLambda(this.owner, continuation, 2);
            default:
                return new TextFetchLambda(this.owner, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        // The first argument is ignored; only the second is used, as the completion for the new
        // instance.
        Continuation continuation = (Continuation) obj2;
        switch (variant) {
            case 0:
                // Starting the copy with Unit runs it from its first state. Because no branch
                // suspends, invoke returns the text itself and never the suspension marker.
                return new TextFetchLambda(this.owner, continuation, 0).invokeSuspend(Unit.INSTANCE);
            case 1:
                return new TextFetchLambda(this.owner, continuation, 1).invokeSuspend(Unit.INSTANCE);
            case 2:
                return new TextFetchLambda(this.owner, continuation, 2).invokeSuspend(Unit.INSTANCE);
            default:
                return new TextFetchLambda(this.owner, continuation, 3).invokeSuspend(Unit.INSTANCE);
        }
    }

    // Every variant returns the owner's current text, or "" when there is no holder
    @Override
    public final Object invokeSuspend(Object obj) {
        switch (variant) {
            case 0:
                {
                    // Rethrows if the value the lambda was resumed with is a failed Result, before
                    // any text is read.
                    ResultKt.throwOnFailure(obj);
                    // The holder is read when the lambda runs, not when it is created, so a holder
                    // set after construction is seen.
                    TextHolder textholder = this.owner.holder;
                    return textholder != null ? textholder.text() : "";
                }
            case 1:
                {
                    ResultKt.throwOnFailure(obj);
                    TextHolder textholder = this.owner.holder;
                    return textholder != null ? textholder.text() : "";
                }
            case 2:
                {
                    ResultKt.throwOnFailure(obj);
                    TextHolder textholder = this.owner.holder;
                    return textholder != null ? textholder.text() : "";
                }
            default:
                {
                    ResultKt.throwOnFailure(obj);
                    TextHolder textholder = this.owner.holder;
                    return textholder != null ? textholder.text() : "";
                }
        }
    }
}
