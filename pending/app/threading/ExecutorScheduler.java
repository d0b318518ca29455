/*
 * Runs each scheduled task on the thread pool held lazily in Schedulers.pool, wrapped as a kind 0
 * DispatchTask.
 */
package app.threading;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorScheduler implements Scheduler {

    @Override
    public final void schedule(Function0 task) {
        ((ThreadPoolExecutor) Schedulers.pool.getValue()).execute(new DispatchTask(task, 0));
    }
}
