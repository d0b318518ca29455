// Stand-in for the RuStore/VK WebView map SDK's worker executor (not served by any registry):
// runs each task on a new thread.
package worker

import java.util.concurrent.Executor

class Worker : Executor {
    override fun execute(command: Runnable) {
        Thread(command).start()
    }
}
