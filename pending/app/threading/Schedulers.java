/*
 * Holds the lazily created thread pool and default scheduler. getScheduler returns the scheduler
 * value, which is built from PoolSpec.MAIN on first request.
 */
package app.threading;

import kotlin.Lazy;

import kotlin.LazyKt;

public abstract class Schedulers {
    public static final Lazy pool;
    public static final Lazy scheduler;

    static {
        LazyKt.lazy(PoolSpec.CORE);
        pool = LazyKt.lazy(PoolSpec.POOL);
        LazyKt.lazy(PoolSpec.SINGLE);
        scheduler = LazyKt.lazy(PoolSpec.MAIN);

        // Forces BaseScheduler's static initialisation.
        int mode = BaseScheduler.mode;
    }

    public static Scheduler getScheduler() {
        synchronized(LockHolder.LOCK) {
        }
        return (Scheduler) scheduler.getValue();
    }
}
