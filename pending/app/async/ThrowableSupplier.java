package app.async;

import java.util.concurrent.Callable;

import functions.ValueFunction;
import functions.ValueSupplier;

public final class ThrowableSupplier implements Callable, ValueFunction, ValueSupplier {
    public final Object throwable;

    public ThrowableSupplier(Throwable throwable) {
        this.throwable = throwable;
    }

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
