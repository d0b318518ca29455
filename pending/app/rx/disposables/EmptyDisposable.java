/*
 * A two-constant enum that always stays empty. poll returns null, isEmpty is true, offer throws,
 * and clear and dispose do nothing. b() returns true only for INSTANCE.
 */
package app.rx.disposables;

import nb.d_2;

public enum EmptyDisposable implements xb.a_2 {
    INSTANCE,
    NEVER;

    public static void error(Throwable throwable, d_2 observer) {
        // Passes INSTANCE to observer.e before calling onError, so the observer receives e before
        // the error.
        observer.e(INSTANCE);
        observer.onError(throwable);
    }

    @Override
    public boolean b() {
        return this == INSTANCE;
    }

    @Override
    public int c() {
        return 2;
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
    public Object poll() {
        return null;
    }
}
