/*
 * Adds nothing to BaseObserver and exposes one shared INSTANCE.
 */
package app.rx.empty;

public final class EmptyObserver extends BaseObserver {
    public static final EmptyObserver INSTANCE = new EmptyObserver();
}
