package app.core

import android.database.Cursor
import android.os.Looper
import event.Event
import java.io.IOException
import java.util.TreeMap
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import runner.SharedRunner

abstract class DatabaseUtils {

    companion object {
        @JvmField
        var sharedTaskRunner: SharedRunner? = null

        @JvmStatic
        @Throws(ExecutionException::class, InterruptedException::class)
        fun await2(pendingResult: w6.e_2): Any? {
            // Blocking the main thread would freeze the UI, so this throws IllegalStateException
            // there before any waiting.
            check(Looper.myLooper() != Looper.getMainLooper()) { "await must not be called on the UI thread" }
            // If c() is already true, no listener is registered: d() decides between returning b()
            // and wrapping a() in an ExecutionException.
            if (pendingResult.c()) {
                if (pendingResult.d()) {
                    return pendingResult.b()
                }
                throw ExecutionException(pendingResult.a())
            }
            // The holder listens for both success and failure and releases its latch on either
            val holder = n3.m_2(15)
            val taskImpl = pendingResult as x6.d_2
            var executor: Executor = w6.g_2.c.b
            // The same holder is registered twice, cast once to each listener type, so either
            // outcome releases the latch.
            taskImpl.h(x6.b_2(executor as Executor, holder as w6.d_2))
            executor = w6.g_2.c.b
            taskImpl.h(x6.b_2(executor, holder as w6.c_2))
            (holder.b as CountDownLatch).await()
            if (pendingResult.d()) {
                return pendingResult.b()
            }
            throw ExecutionException(pendingResult.a())
        }

        @JvmStatic
        fun submit(t: Callable<*>): x6.d_2 {
            val mThreadPoolExecutor: ThreadPoolExecutor = w6.g_2.c.a
            val taskSource = w6.f_2()
            try {
                // If execute throws, for instance because the pool rejects the task, the exception
                // goes to taskSource.a(e) and the pending result is still returned.
                mThreadPoolExecutor.execute(x6.c_2(2, taskSource, t))
            } catch (e: Exception) {
                taskSource.a(e)
            }
            return taskSource.a
        }

        @JvmStatic
        fun readForeignKeys(cursor: Cursor): List<n1.c_2> {
            val idPos = cursor.getColumnIndex("id")
            val seqPos = cursor.getColumnIndex("seq")
            val tablePos = cursor.getColumnIndex("from")
            val columnPos = cursor.getColumnIndex("to")
            val result: MutableList<n1.c_2> = ArrayList()
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idPos)
                val seq = cursor.getInt(seqPos)
                val table = cursor.getString(tablePos)
                val column = cursor.getString(columnPos)
                result.add(n1.c_2(id, seq, table, column))
            }
            // Sorting relies on n1.c_2's own ordering. Lists of zero or one entry are only copied.
            return if (result.size > 1) result.sorted() else result.toList()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readIndex(db: q1.c_2, name: String, isUnique: Boolean): n1.d_2? {
            // Backticks let names with spaces or keywords parse. cursor.use closes the cursor on
            // every return, including the early null.
            val cursor = db.I("PRAGMA index_xinfo(`$name`)")
            cursor.use {
                val seqnoPos = cursor.getColumnIndex("seqno")
                val cidPos = cursor.getColumnIndex("cid")
                val columnNamePos = cursor.getColumnIndex("name")
                val descPos = cursor.getColumnIndex("desc")
                if (seqnoPos == -1 || cidPos == -1 || columnNamePos == -1 || descPos == -1) {
                    return null
                }
                val results = TreeMap<Int, String>()
                val orders = TreeMap<Int, String>()
                while (cursor.moveToNext()) {
                    val cid = cursor.getInt(cidPos)
                    // SQLite reports a negative cid for the rowid and for expression columns,
                    // which have no column name.
                    if (cid < 0) {
                        continue
                    }
                    val seq = cursor.getInt(seqnoPos)
                    val columnName = cursor.getString(columnNamePos)
                    val order = if (cursor.getInt(descPos) > 0) "DESC" else "ASC"
                    // Both maps are keyed by seqno, so values follow index position whatever the
                    // row order. Rows (1, "b", desc 1) and (0, "a", desc 0) give columns [a, b]
                    // and orders [ASC, DESC].
                    results[seq] = columnName
                    orders[seq] = order
                }
                val columnsArray: List<String> = ArrayList(results.values)
                val ordersArray: List<String> = ArrayList(orders.values)
                return n1.d_2(name, isUnique, columnsArray, ordersArray)
            }
        }
    }


    abstract fun onSuccess(e: Event)

    abstract fun onFailure(e: Throwable)
}
