/*
 * The single DISPOSED constant serves as a sentinel stored in AtomicReference slots. The static
 * helpers clear, replace or set a slot atomically and dispose whatever value they displace or
 * refuse. Once a slot holds DISPOSED, none of these helpers store anything else in it.
 */
package app.rx.disposables;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public enum DisposableHelper implements Disposable {
    DISPOSED;

    public static void dispose(AtomicReference<Disposable> atomicReference) {
        Disposable andSet;
        Disposable current = atomicReference.get();
        DisposableHelper disposableHelper = DISPOSED;
        // The plain read skips getAndSet when the slot is already DISPOSED. Otherwise getAndSet
        // removes the old value atomically, so only one caller ever disposes it. A null or
        // DISPOSED old value is left alone.
        if (current == disposableHelper || (andSet = atomicReference.getAndSet(disposableHelper)) == disposableHelper || andSet == null) {
            return;
        }
        andSet.dispose();
    }

    public static void replace(AtomicReference<Disposable> atomicReference, Disposable next) {
        Disposable current;
        do {
            current = atomicReference.get();
            // If the slot is already DISPOSED, the incoming value is disposed instead of stored.
            // On a successful swap, the old value is not disposed.
            if (current == DISPOSED) {
                if (next != null) {
                    next.dispose();
                    return;
                }
                return;
            }
        } while (!atomicReference.compareAndSet(current, next));
    }

    public static boolean setOnce(AtomicReference<Disposable> atomicReference, Disposable next) {
        Objects.requireNonNull(next, "d is null");
        // The loop retries only while the slot still reads null. Once the slot is non-null, next
        // is disposed, and a ProtocolViolationException is passed to RxJavaPlugins.onError unless the slot holds DISPOSED.
        do {
            if (atomicReference.compareAndSet(null, next)) {
                return true;
            }
        } while (atomicReference.get() == null);
        next.dispose();
        if (atomicReference.get() != DISPOSED) {
            RxJavaPlugins.onError(new ProtocolViolationException("Disposable already set!"));
        }
        return false;
    }

    public static boolean validate(Disposable current, Disposable next) {
        if (current == null) {
            return true;
        }
        // A non-null current means the slot was already filled, so next is disposed and false is
        // returned.
        next.dispose();
        RxJavaPlugins.onError(new ProtocolViolationException("Disposable already set!"));
        return false;
    }

    @Override // Disposable
    public boolean isDisposed() {
        return true;
    }

    @Override // Disposable
    public void dispose() {
    }
}
