/*
 * Holds three independent helpers. awaitClose suspends a producer coroutine until its registered
 * close handler resumes it, then always runs a cleanup block. takeNextNode pulls the next expired
 * TimeoutNode from the shared queue under TimeoutNode.head and waits on TimeoutNode.condition when
 * nothing is due. queryAndCopyCursor runs a query and may copy the rows into an in-memory
 * MatrixCursor.
 */
package app.room.util

import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Build
import androidx.work.impl.WorkDatabase
import app.channels.IceServerConfig
import app.channels.PeerSession
import app.channels.VideoFormat
import app.functions.ZeroArgFunction
import app.sqlite.SqlQuery
import app.timeout.TimeoutNode
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.TimeUnit

object FlowAndCursorUtils {

    @JvmStatic
    suspend fun awaitClose(producerContext: VideoFormat, block: ZeroArgFunction) {
        // The current Job must be the same object as producerContext. Otherwise
        // IllegalStateException is thrown before any handler is registered.
        if (coroutineContext[Job] !== producerContext) {
            error("awaitClose() can only be invoked from the producer context")
        }
        try {
            // The suspension ends only when cont is resumed or cancelled. The finally clause runs
            // block in both cases, including when cancellation throws.
            suspendCancellableCoroutine<Unit> { cont ->
                val listener = PeerSession(cont, 0)
                (producerContext as IceServerConfig).registerCloseHandler(listener)
            }
        } finally {
            block.invoke()
        }
    }

    /**
     * Return the next [TimeoutNode] scheduled to time out. This will block until work is available.
     *
     * Returns the head node when [TimeoutNode.idleMillis] has elapsed without any new work entering
     * the queue, and `null` when the caller should check again.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun takeNextNode(): TimeoutNode? {
        // head works as a sentinel whose next is the first queued node. Returning head itself is
        // the idle signal.
        var node = TimeoutNode.head!!.next
        if (node == null) {
            val start = System.nanoTime()
            TimeoutNode.condition.await(TimeoutNode.idleMillis, TimeUnit.MILLISECONDS)

            // Either we woke because new work was enqueued or the await timed out. We can determine
            // if the await timed out below.
            if (TimeoutNode.head!!.next != null ||
                System.nanoTime() - start < TimeoutNode.awaitThresholdNanos) {
                return null // Work was woken for us to consume.
            }

            // The time has elapsed without any more work. Consume the worker.
            return TimeoutNode.head
        }

        val now = System.nanoTime()

        // For example, timeoutAt 5,000,000 and now 3,000,000 give a 2,000,000 ns wait. After it,
        // null makes the caller re-check, because the queue may have changed meanwhile.
        val waitNanos = node.timeoutAt - now
        if (waitNanos > 0) {
            // The head's timeout has not yet elapsed. Wait until it should timeout.
            TimeoutNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
            return null
        }

        // The head has timed out. Remove the node.
        TimeoutNode.head!!.next = node.next
        // Clearing next detaches the removed node from the queue.
        node.next = null

        return node
    }

    /**
     * Queries the supported database and if requested tries to copy the resulting cursor avoiding
     * any CursorWindow that might be closing underneath us.
     */
    @JvmStatic
    fun queryAndCopyCursor(
        db: WorkDatabase,
        sqLiteQuery: SqlQuery,
        tryToCopy: Boolean,
    ): Cursor {
        val cursor = db.m(sqLiteQuery)
        if (!tryToCopy || cursor !is AbstractWindowedCursor) {
            return cursor
        }

        // With no window yet, rowsInWindow falls back to the full count, so on API 23+ the cursor
        // is returned uncopied. For example, 500 rows with a 200-row window are copied.
        val rowsInCursor = cursor.count

        // The copy is skipped on API 23+ when the window already holds every row.
        val rowsInWindow = if (cursor.hasWindow()) cursor.window.numRows else rowsInCursor
        if (Build.VERSION.SDK_INT >= 23 && rowsInWindow >= rowsInCursor) {
            return cursor
        }

        // Copy all rows into a MatrixCursor and close the original cursor.
        val newCursor =
            cursor.use {
                // use closes the original cursor even if copying throws.
                val newCursor = MatrixCursor(cursor.columnNames, cursor.count)
                while (cursor.moveToNext()) {
                    val newCursorRow = arrayOfNulls<Any>(cursor.columnCount)
                    for (i in 0 until cursor.columnCount) {
                        // Integers are read as Long and floats as Double, so no value is narrowed.
                        // An unknown type aborts the copy with IllegalStateException.
                        when (cursor.getType(i)) {
                            Cursor.FIELD_TYPE_NULL -> newCursorRow[i] = null
                            Cursor.FIELD_TYPE_INTEGER -> newCursorRow[i] = cursor.getLong(i)
                            Cursor.FIELD_TYPE_FLOAT -> newCursorRow[i] = cursor.getDouble(i)
                            Cursor.FIELD_TYPE_STRING -> newCursorRow[i] = cursor.getString(i)
                            Cursor.FIELD_TYPE_BLOB -> newCursorRow[i] = cursor.getBlob(i)
                            else -> throw IllegalStateException()
                        }
                    }
                    newCursor.addRow(newCursorRow)
                }
                newCursor
            }

        return newCursor
    }
}
