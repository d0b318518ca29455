package app.threading;

import functions.Invocable;

import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorScheduler implements Scheduler {

    @Override
    public final void schedule(Invocable task) {
        ((ThreadPoolExecutor) Schedulers.pool.getValue()).execute(new DispatchTask(task, 0));
    }
}
