/*
 * Runs a Function0 as a Runnable. ExecutorScheduler passes kind 0 and HandlerScheduler kind 1, but
 * run invokes the task exactly once whatever the kind.
 */
package app.threading;

import kotlin.jvm.functions.Function0;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Function0 task;

    public DispatchTask(Function0 task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch(this.kind) {
            case 0:
                task.invoke();
                return;
            case 1:
                task.invoke();
                return;
            default:
                task.invoke();
                return;
        }
    }
}
