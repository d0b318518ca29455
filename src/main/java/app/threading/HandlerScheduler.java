/*
 * Schedules each task by posting it, as a kind 1 DispatchTask, to the given Android Handler, so it
 * runs on that handler's looper thread.
 */
package app.threading;

import android.os.Handler;

import kotlin.jvm.functions.Function0;

public final class HandlerScheduler implements Scheduler {

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    public final Handler handler;

    @Override
    public final void schedule(Function0 task) {
        handler.post(new DispatchTask(task, 1));
    }
}
