/*
 * Queues log records for a file-writing manager, sets that manager up once, and bridges coroutine
 * continuations, Play services Status results and a reflectively loaded emoji set. logError and
 * logInfo build a "(pid|tid)tag" header and queue a record only while LogConfig.enabled is set.
 * initialize fills in the manager's paths and starts writing.
 */
package app.core

import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.common.api.Status
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import logwriter.LogConfig
import logwriter.LogRecord
import logwriter.LogWriteManager
import logwriter.LogWriteParam

abstract class LogUtils {

    companion object{

        @JvmStatic
        fun formatLogHeader(pid: Int, tid: Int, tag: String): String {
            // For pid 1234, tid 1240 and tag "Net" this yields "(1234|1240)Net".
            val builder = StringBuilder()
                .append("(").append(pid).append("|").append(tid).append(")")
                .append(tag)
            return builder.toString()
        }

        @JvmStatic
        fun createCoroutine(receiver: Continuation<Unit>, completion: Continuation<Any?>, block: Function2<*, *, *>): Continuation<*> {
            // A block that is already an ic.a_2 builds its own continuation. Otherwise, the
            // wrapper depends on whether the completion's context is exactly
            // EmptyCoroutineContext.
            if (block is ic.a_2) {
                return block.create(receiver, completion)
            }
            val context: CoroutineContext = completion.context
            return if (context === EmptyCoroutineContext)
                hc.b_2(completion, receiver, block)
            else
                hc.c_2(completion, context, block, receiver)
        }

        @JvmStatic
        fun logError(tag: String, message: String) {
            if (!LogConfig.enabled) return
            val pid = Process.myPid()
            val tid = Process.myTid()
            val logWriteManager: LogWriteManager = LogWriteManager.instance
            logWriteManager.logQueue.offer(LogRecord("E", formatLogHeader(pid, tid, tag), message))
        }

        @JvmStatic
        fun loadEmojiConsistencySet(): Set<*> {
            return try {
                // Any Throwable, such as a missing class or method on older platforms, falls
                // through to an empty set. The static method is invoked with a null receiver.
                val cls: Class<*> = Class.forName("android.text.EmojiConsistency")
                val invoke = cls.getMethod("getEmojiConsistencySet").invoke(null as Any?)
                if (invoke == null) {
                    return Collections.EMPTY_SET
                }
                val set = invoke as Set<*>
                // The set is only usable when every entry is an int array
                for (next in set) {
                    if (next !is IntArray) {
                        return Collections.EMPTY_SET
                    }
                }
                set
            } catch (unused: Throwable) {
                Collections.EMPTY_SET
            }
        }

        @JvmStatic
        fun logInfo(tag: String, message: String) {
            if (!LogConfig.enabled) return
            val pid = Process.myPid()
            val tid = Process.myTid()
            val logWriteManager: LogWriteManager = LogWriteManager.instance
            logWriteManager.logQueue.offer(LogRecord("I", formatLogHeader(pid, tid, tag), message))
        }

        @JvmStatic
        fun initialize(logWriteParam: LogWriteParam?) {
            if (logWriteParam == null) {
                Log.e("LogWriteApi", "logWriteParam is null stop init LogWriteManager")
                return
            }
            val instance = LogWriteManager.instance
            // Holding the lock makes the check and the setup one step, so concurrent calls
            // configure the manager at most once.
            synchronized(LogWriteManager.lock) {
                if (instance.initialized) {
                    Log.i("LogWriteManager", "already init")
                } else {
                    Log.i("LogWriteManager", "first init")
                    // An empty logPath leaves initialized false, so a later call with a path can
                    // still set the manager up.
                    if (TextUtils.isEmpty(logWriteParam.logPath)) {
                        Log.i("LogWriteManager", "logPath is empty")
                    } else {
                        instance.logPath = logWriteParam.logPath
                        instance.dirName = logWriteParam.dirName
                        instance.fileName = logWriteParam.fileName
                        instance.maxSize = logWriteParam.maxSize
                        val logConfig = LogConfig()
                        logConfig.map = ConcurrentHashMap()
                        logConfig.extra = null
                        instance.config = logConfig
                        // Configuration is set before writing starts, and initialized is set last.
                        instance.startWriting()
                        instance.initialized = true
                    }
                }
            }
        }

        @JvmStatic
        fun interceptContinuation(continuation: Continuation<Any?>): Continuation<Any?> {
            // Falls back to the given continuation when it is not an ic.c_2 and also when
            // intercepted() returns null.
            return (continuation as? ic.c_2)?.intercepted() ?: continuation
        }

        @JvmStatic
        fun completeFromStatus(status: Status, completionSource: l4.h_2<Any?>) {
            // Play services uses codes at or below zero for success, such as SUCCESS (0) and
            // SUCCESS_CACHE (-1). These complete with null.
            if (status.statusCode <= 0){
                completionSource.a(null)
                return
            }

           // A resolvable status becomes h5.a_2, and any other becomes m3.d_2. Either is passed to
           // completionSource.a.k.
           val exception = if (status.hasResolution()) {
                h5.a_2(status)
            } else  {
                m3.d_2(status)
            }

             completionSource.a.k(exception);
        }
    }
}
