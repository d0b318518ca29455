/*
 * The single DISPOSED constant serves as a sentinel stored in AtomicReference slots. The static
 * helpers clear, replace or set a slot atomically and dispose whatever value they displace or
 * refuse. Once a slot holds DISPOSED, none of these helpers store anything else in it.
 */
package app.rx.disposables;

import ad.o_2;

import ha.f_2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public enum DisposableHelper implements ob.b_2 {
    DISPOSED;

    public static void dispose2(AtomicReference<ob.b_2> atomicReference) {
        ob.b_2 andSet;
        ob.b_2 current = atomicReference.get();
        DisposableHelper disposableHelper = DISPOSED;
        // The plain read skips getAndSet when the slot is already DISPOSED. Otherwise getAndSet
        // removes the old value atomically, so only one caller ever disposes it. A null or
        // DISPOSED old value is left alone.
        if (current == disposableHelper || (andSet = atomicReference.getAndSet(disposableHelper)) == disposableHelper || andSet == null) {
            return;
        }
        andSet.dispose();
    }

    public static void replace(AtomicReference<ob.b_2> atomicReference, ob.b_2 next) {
        ob.b_2 current;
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

    public static boolean setOnce(AtomicReference<ob.b_2> atomicReference, ob.b_2 next) {
        Objects.requireNonNull(next, "d is null");
        // The loop retries only while the slot still reads null. Once the slot is non-null, next
        // is disposed, and an o_2 is passed to f_2.c unless the slot holds DISPOSED.
        do {
            if (atomicReference.compareAndSet(null, next)) {
                return true;
            }
        } while (atomicReference.get() == null);
        next.dispose();
        if (atomicReference.get() != DISPOSED) {
            f_2.c(new o_2("Disposable already set!"));
        }
        return false;
    }

    public static boolean validate(ob.b_2 current, ob.b_2 next) {
        if (current == null) {
            return true;
        }
        // A non-null current means the slot was already filled, so next is disposed and false is
        // returned.
        next.dispose();
        f_2.c(new o_2("Disposable already set!"));
        return false;
    }

    @Override // ob.b_2
    public boolean b() {
        return true;
    }

    @Override // ob.b_2
    public void dispose() {
    }
}
