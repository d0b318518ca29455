/*
 * Resumption frame for DelegateOwner.connect. invokeSuspend saves the resumed value in result and
 * re-enters connect with itself, returning whatever connect returns, including a suspension
 * marker.
 */
package zh;

import gd.Source;

import app.integration.MultiServiceAdapter;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegateConnectContinuation extends ContinuationImpl {
    public DelegateOwner owner;
    public Source source;
    public MultiServiceAdapter config;
    public Object result;
    public int state;
    public final DelegateOwner instance;

    public DelegateConnectContinuation(DelegateOwner delegateOwner, ContinuationImpl continuationBase) {
        // The caller's continuation becomes the completion that the Kotlin runtime resumes once
        // connect finishes.
        super(continuationBase);
        this.instance = delegateOwner;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state so the owner resumes instead of starting over
        this.state |= Integer.MIN_VALUE;
        return this.instance.connect(this);
    }
}
