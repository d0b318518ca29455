/*
 * Returns one stored Throwable from all three functional entry points, so a single object can
 * serve as a Callable, a mapping Function or a Supplier.
 */
package app.async;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;

public final class ThrowableSupplier implements Callable, Function, Supplier {
    public final Object throwable;

    public ThrowableSupplier(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * The input is ignored, and the throwable is returned rather than thrown.
     */
    public final Object apply(Object input) {
        return this.throwable;
    }

    public final Object call() {
        return this.throwable;
    }

    public final Object get() {
        return this.throwable;
    }
}
