// Stand-in for the background runner of the RuStore/VK WebView map SDK (not served by any
// registry).
package concurrency

import android.os.Handler
import java.util.concurrent.Executor

class AsyncRunnerImpl(private val executor: Executor, private val handler: Handler) : AsyncRunner {
    @Volatile
    private var cancelled = false

    override fun <T> execute(work: () -> T, onResult: (T) -> Unit, onError: (Exception) -> Unit) {
        executor.execute {
            try {
                val result = work()
                handler.post { if (!cancelled) onResult(result) }
            } catch (e: Exception) {
                handler.post { if (!cancelled) onError(e) }
            }
        }
    }

    override fun cancel() {
        cancelled = true
    }

    override fun onDestroy() {
        cancel()
    }
}
