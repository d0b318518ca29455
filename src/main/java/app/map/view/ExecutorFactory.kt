/*
 * Supplies a new single-thread executor when kind is 0, or a new Worker for any other kind, on
 * every invoke. The companion keeps one shared factory for each of the two choices.
 */
package app.map.view

import java.util.concurrent.Executors
import kotlin.jvm.internal.Lambda
import worker.Worker

public class ExecutorFactory(
    arity: Int,
    public val kind: Int
) : Lambda<Any?>(arity), () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> Executors.newSingleThreadExecutor()
        else -> Worker()
    }

    public companion object {
        @JvmField
        public val singleThread: ExecutorFactory = ExecutorFactory(0, 0)

        @JvmField
        public val defaultInstance: ExecutorFactory = ExecutorFactory(0, 1)
    }
}
