/*
 * Gathers stateless helpers: a factory that maps a capacity and overflow mode to a BufferedChannel
 * or OverflowChannel, byte-range comparison and bounds checking, and Cursor column lookup.
 * getColumnIndexOrThrow relies on findColumnIndex. That method tries the exact name, then the
 * backquoted name, then, on API 25 and below only, prefix-qualified names.
 */
package app.room.util

import android.database.Cursor
import android.os.Build
import android.util.Log
import app.channels.BufferedChannel
import app.channels.ChannelLimits
import app.channels.OverflowChannel
import app.flow.DispatchedChannelFlow
import app.flow.FlowSource

object CursorAndChannelUtils {
    // onBufferOverflow 1 is the default (suspending) mode.
    @JvmStatic
    fun createChannel(
        capacity: Int = 0,
        onBufferOverflow: Int = 1
    ): BufferedChannel =
        when (capacity) {
            0 -> { // rendezvous
                // With a non-default overflow mode, capacity 0 becomes a one-slot OverflowChannel
                // carrying that mode.
                if (onBufferOverflow == 1)
                    BufferedChannel(0)
                else
                    OverflowChannel(1, onBufferOverflow) // support buffer overflow with buffered channel
            }
            -1 -> { // conflated
                // Conflated always maps to OverflowChannel(1, 2). Any other overflow mode makes
                // require throw IllegalArgumentException.
                require(onBufferOverflow == 1) {
                    "CONFLATED capacity cannot be used with non-default onBufferOverflow"
                }
                OverflowChannel(1, 2)
            }
            Int.MAX_VALUE -> BufferedChannel(Int.MAX_VALUE) // ignores onBufferOverflow: it has buffer, but it never overflows
            -2 -> { // uses default capacity with SUSPEND
                if (onBufferOverflow == 1) {
                    BufferedChannel(ChannelLimits.defaultCapacity)
                } else {
                    OverflowChannel(1, onBufferOverflow) // support buffer overflow with buffered channel
                }
            }
            else -> {
                // Any other capacity is passed through. For example, 64 gives BufferedChannel(64)
                // in mode 1 and OverflowChannel(64, mode) otherwise.
                if (onBufferOverflow == 1)
                    BufferedChannel(capacity) // create buffered channel with the specified capacity
                else
                    OverflowChannel(capacity, onBufferOverflow) // support buffer overflow with buffered channel
            }
        }

    @JvmStatic
    fun regionMatches(
        thisOffset: Int,
        otherOffset: Int,
        byteCount: Int,
        thisArr: ByteArray,
        other: ByteArray,
    ): Boolean {
        // A byteCount of 0 compares nothing and returns true. Ranges that run past either array's
        // end throw ArrayIndexOutOfBoundsException from the indexing.
        for (i in 0 until byteCount) {
            if (thisArr[i + thisOffset] != other[i + otherOffset]) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun checkBounds(size: Long, offset: Long, byteCount: Long) {
        // OR-ing offset and byteCount gives a negative result if either one is negative, because
        // the sign bit survives. Testing size - offset < byteCount avoids the overflow that offset
        // + byteCount could hit. For example, size 10, offset 4, byteCount 7 throws because 6 < 7.
        if ((offset or byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    @JvmStatic
    fun findColumnIndex(c: Cursor, name: String): Int {
        // 1st: try with the given name
        val index1 = c.getColumnIndex(name)
        if (index1 >= 0) {
            return index1
        }

        // 2nd: try with a quoted name
        val index2 = c.getColumnIndex("`$name`")
        if (index2 >= 0) {
            return index2
        }

        // Prefix matching runs only on API 25 and below, and never for an empty name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 || name.isEmpty()) {
            return -1
        }
        // 3rd: on older platforms, match a column qualified with a prefix ("x.name" or "`x.name`")
        // and return the first one found.
        val qualifiedSuffixUnquoted = ".$name"
        val qualifiedSuffixQuoted = ".$name`"
        for ((index, colName) in c.columnNames.withIndex()) {
            // The length check requires at least one character before the dot. For name "id",
            // "w.id" (4 >= 4) and "`w.id`" match, while ".id" (length 3) is skipped.
            if (colName.length >= name.length + 2 &&
                (colName.endsWith(qualifiedSuffixUnquoted) ||
                    (colName[0] == '`' && colName.endsWith(qualifiedSuffixQuoted)))
            ) {
                return index
            }
        }
        return -1
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun getColumnIndexOrThrow(c: Cursor, name: String): Int {
        val index = findColumnIndex(c, name)
        if (index >= 0) {
            return index
        }
        // Column names are gathered only for the message. If that fails, the failure is logged and
        // "unknown" is used, so the IllegalArgumentException still names the missing column.
        val columnNames = try {
            c.columnNames.joinToString()
        } catch (e: Exception) {
            Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
            "unknown"
        }
        throw IllegalArgumentException(
            "column '$name' does not exist. Available columns: $columnNames"
        )
    }

    @JvmStatic
    fun newDispatchedFlow(
        source: FlowSource,
        dispatcher: app.threading.Scheduler
    ): DispatchedChannelFlow {
        return DispatchedChannelFlow(source, dispatcher)
    }
}
