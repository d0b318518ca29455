package app.threading;

import lazy.Lazy;

import factories.Lazies;

public abstract class Schedulers {
    public static final Lazy pool;
    public static final Lazy scheduler;

    static {
        Lazies.lazy(PoolSpec.CORE);
        pool = Lazies.lazy(PoolSpec.POOL);
        Lazies.lazy(PoolSpec.SINGLE);
        scheduler = Lazies.lazy(PoolSpec.MAIN);

        // Forces BaseScheduler's static initialisation.
        int mode = BaseScheduler.mode;
    }

    public static Scheduler getScheduler() {
        synchronized(LockHolder.LOCK) {
        }
        return (Scheduler) scheduler.getValue();
    }
}
