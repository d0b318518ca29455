/*
 * Provides the one shared LOCK object that Schedulers.getScheduler synchronizes on.
 */
package app.threading;

public final class LockHolder {
    public static final LockHolder LOCK = new LockHolder();
}
