package app.suspend;

import base.Unit;

import coroutine.Continuation;

import frames.CoroutineLambda;

import functions.TwoArgFunction;

import textsource.TextHolder;
import textsource.TextOwner;

import util.Checks;

public final class TextFetchLambda extends CoroutineLambda implements TwoArgFunction {
    public final int variant;
    public final TextOwner owner;

    public TextFetchLambda(TextOwner textOwner, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.owner = textOwner;
    }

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
        Continuation continuation = (Continuation) obj2;
        switch (variant) {
            case 0:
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
                    Checks.throwOnFailure(obj);
                    TextHolder textholder = this.owner.holder;
                    return textholder != null ? textholder.text() : "";
                }
            case 1:
                {
                    Checks.throwOnFailure(obj);
                    TextHolder textholder = this.owner.holder;
                    return textholder != null ? textholder.text() : "";
                }
            case 2:
                {
                    Checks.throwOnFailure(obj);
                    TextHolder textholder = this.owner.holder;
                    return textholder != null ? textholder.text() : "";
                }
            default:
                {
                    Checks.throwOnFailure(obj);
                    TextHolder textholder = this.owner.holder;
                    return textholder != null ? textholder.text() : "";
                }
        }
    }
}
