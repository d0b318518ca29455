/*
 * A two-constant enum that always stays empty. poll returns null, isEmpty is true, offer throws,
 * and clear and dispose do nothing. isDisposed() returns true only for INSTANCE.
 */
package app.rx.disposables;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.operators.QueueDisposable;

public enum EmptyDisposable implements QueueDisposable {
    INSTANCE,
    NEVER;

    public static void error(Throwable throwable, Observer observer) {
        // Passes INSTANCE to observer.onSubscribe before calling onError, so the observer is
        // subscribed before the error.
        observer.onSubscribe(INSTANCE);
        observer.onError(throwable);
    }

    @Override
    public boolean isDisposed() {
        return this == INSTANCE;
    }

    @Override
    public int requestFusion(int mode) {
        return mode & ASYNC;
    }

    @Override
    public void clear() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean offer(Object obj) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public Object poll() {
        return null;
    }
}
