/*
 * Arms a 90-minute (5,400,000 ms) timeout per task token on the scheduler's Handler, and cancel
 * disarms it. The pending map is guarded by lock and keeps the exact Runnable that was posted, so
 * cancel can remove that same instance.
 */
package app.scheduling

import android.os.Handler
import androidx.activity.p_2
import app.launcher.TaskExecutionOwner
import app.runner.SchedulerWrapper
import app.work.TaskToken
import java.util.concurrent.TimeUnit

class DelayedTaskTracker(
    val scheduler: SchedulerWrapper,
    val owner: TaskExecutionOwner,
) {
    val timeoutMillis = TimeUnit.MINUTES.toMillis(90)
    val lock = Any()
    val pending = linkedMapOf<TaskToken, Runnable>()

    fun schedule(task: TaskToken) {
        val timeout = p_2(8, this, task)
        synchronized(lock) {
            pending.put(task, timeout)
        }
        (scheduler.handler as Handler).postDelayed(timeout, timeoutMillis)
    }

    fun cancel(task: TaskToken) {
        val timeout = synchronized(lock) {
            pending.remove(task)
        }
        // A null result means no Runnable is stored for the token, so the Handler is left alone.
        if (timeout != null) {
            (scheduler.handler as Handler).removeCallbacks(timeout)
        }
    }
}
