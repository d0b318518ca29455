/*
 * dispose only sets a volatile flag, so any thread reads it afterwards.
 */
package app.threading;

public final class FlagDisposable implements Disposable {
    public volatile boolean disposed;

    @Override
    public final void dispose() {
        this.disposed = true;
    }
}
