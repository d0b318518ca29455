package app.threading;

import android.os.Handler;

import functions.Invocable;

public final class HandlerScheduler implements Scheduler {

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    public final Handler handler;

    @Override
    public final void schedule(Invocable task) {
        handler.post(new DispatchTask(task, 1));
    }
}
