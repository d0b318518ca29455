/*
 * Holds the paused state of a call to MessageRepository.fetchWithOwner. On resume, invokeSuspend
 * records the delivered value, sets the label's sign bit and re-enters fetchWithOwner with this
 * frame as its continuation.
 */
package app.suspend;

import base.ResultHolder;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import messages.MessageRepository;

import textsource.TextOwner;

public final class FetchWithOwnerContinuation extends ContinuationImpl {
    public MessageRepository manager;
    public TextOwner textOwner;
    public Object result;
    public int label;
    public final MessageRepository repository;

    public FetchWithOwnerContinuation(MessageRepository repository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        obj = this.repository.fetchWithOwner(null, null, this);
        // Returning the marker unwrapped keeps the caller suspended; any other value is the
        // finished result and is boxed in a ResultHolder.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new ResultHolder(obj);
    }
}
