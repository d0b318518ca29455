/*
 * Implements several single-method callback interfaces in one class, and the integer kind fixed at
 * construction chooses which branch each override runs. In apply, kind 10 reads from a SQLite
 * database the transport contexts that have stored events, and every other kind maps stored work
 * records to status objects. In then, kinds 11 and 12 return fixed codes, and every other kind
 * unpacks a registration response bundle from a completed task. The construct override returns a
 * fresh empty collection, and create builds components from a dependency container. Apart from
 * kind and the static VersionRegistry instance that create uses, the class holds no state, and
 * each override falls through to its else branch for any kind it does not list.
 */
package app.dispatch

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.BaseBundle
import android.os.Bundle
import android.util.Base64
import android.util.Log
import arch.MapFunction
import checks.Checks
import collections.CollectionUtils
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import components.InstanceFactory
import core.DependencyContainer
import core.WorkRecord
import core.WorkStatusRecord
import eventstore.StoreFunction
import java.io.IOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.ScheduledExecutorService
import markers.KindToken
import org.webrtc.EglThread
import priority.Priorities
import scheduling.RunTimeCalculator
import tasks.TaskContinuation
import tasks.TaskExecutionException
import tasks.TaskState
import transport.EventContext
import useragent.UserAgentSource
import useragent.VersionEntry
import useragent.VersionRegistry
import work.Periodicity
import work.WorkData
import work.WorkStatus

/**
 * Shared implementation of several single-method callbacks; [kind] selects
 * which behaviour each callback runs.
 */
class SwitchDispatcher(@JvmField val kind: Int) :
    StoreFunction,
    ObjectConstructor<Any>,
    InstanceFactory,
    TaskContinuation,
    MapFunction,
    EglThread.ReleaseMonitor {

    /**
     * Fixes kind at 14 without reading the token. No when below lists 14, so every override takes
     * its else branch: work status mapping, response bundle reading, LinkedTreeMap and
     * ExecutorsRegistrar.b.
     */
    constructor(token: KindToken) : this(14)

    /**
     * Kind 10 expects a SQLiteDatabase and returns an ArrayList of built contexts. Every other
     * kind expects a list of WorkStatusRecord, or null, and returns a list of WorkStatus, or null.
     * An input of the wrong type fails with ClassCastException at the cast.
     */
    override fun apply(input: Any?): Any? {
        when (kind) {
            10 -> {
                // Loads every transport context that still has stored events.
                val cursor: Cursor = (input as SQLiteDatabase)
                    .rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        emptyArray<String>()
                    )
                val list: ArrayList<Any?>
                try {
                    list = ArrayList()
                    // Columns are read by index from the SELECT: 1 is the backend name, 2 the
                    // priority and 3 the extras. Column 0 (_id) is part of the DISTINCT key but is
                    // never read, so two contexts with equal fields still yield two entries.
                    while (cursor.moveToNext()) {
                        val builder = EventContext.builder()
                        builder.setBackendName(cursor.getString(1))
                        builder.priority = Priorities.fromInt(cursor.getInt(2))
                        val extras = cursor.getString(3)
                        // Extras are stored as Base64 text, and flag 0 is Base64.DEFAULT. A SQL
                        // NULL stays null rather than becoming an empty array.
                        builder.extras = if (extras == null) null else Base64.decode(extras, 0)
                        list.add(builder.build())
                    }
                } finally {
                    // The cursor is closed in finally, so a failing builder or decode still
                    // releases it. The exception then propagates and no partial list is returned.
                    cursor.close()
                }
                return list
            }
            else -> {
                // Converts stored work records into public work status objects.
                val list = input as List<*>?
                val result: ArrayList<Any?>?
                if (list != null) {
                    val iterable = list as Iterable<*>
                    // Presizes the result to the input size. One WorkStatus is added per record,
                    // in input order.
                    result = ArrayList(CollectionUtils.collectionSize(iterable))
                    @Suppress("UNCHECKED_CAST")
                    for (record in iterable as Iterable<WorkStatusRecord>) {
                        val progress = record.progress
                        // Only the first progress entry is used. An empty progress list yields
                        // WorkData.EMPTY, so a record never gets null progress.
                        val progressData =
                            if (!(progress as Collection<*>).isEmpty()) progress[0] as WorkData else WorkData.EMPTY
                        // UUID.fromString throws IllegalArgumentException for a malformed id, and
                        // that aborts the whole conversion.
                        val uuid = UUID.fromString(record.id)
                        val state = record.state
                        // Tags are copied into a new HashSet, so duplicates collapse and their
                        // order is not kept.
                        val tags = HashSet(record.tags as Collection<*>)
                        val output = record.output
                        val runAttemptCount = record.runAttemptCount
                        val generation = record.generation
                        val constraints = record.constraints
                        val initialDelay = record.initialDelay
                        val intervalDuration = record.intervalDuration
                        // A zero interval gets no Periodicity. Any non-zero interval becomes one,
                        // e.g. interval 900000 with flex 300000 gives Periodicity(900000, 300000).
                        val periodicity: Periodicity? = if (intervalDuration != 0L) {
                            val flexDuration = record.flexDuration
                            Periodicity(intervalDuration, flexDuration)
                        } else {
                            null
                        }
                        val currentState = record.state
                        val nextScheduleTime: Long
                        // A schedule time is computed only for state 1, and every other state
                        // reports Long.MAX_VALUE.
                        if (currentState == 1) {
                            @Suppress("UNUSED_VARIABLE")
                            val tag = WorkRecord.TAG
                            // Inside this branch currentState is already 1, so isBackedOff reduces
                            // to runAttemptCount > 0. A record with 2 prior attempts is passed as
                            // backed off, and one with 0 is not.
                            val isBackedOff = currentState == 1 && runAttemptCount > 0
                            val backoffPolicy = record.backoffPolicy
                            val backoffDelayDuration = record.backoffDelayDuration
                            val lastEnqueueTime = record.lastEnqueueTime
                            val periodCount = record.periodCount
                            val isPeriodic = intervalDuration != 0L
                            // The arguments are positional, so their order must match the
                            // parameters of RunTimeCalculator.nextRunTime.
                            nextScheduleTime = RunTimeCalculator.nextRunTime(
                                isBackedOff,
                                runAttemptCount,
                                backoffPolicy,
                                backoffDelayDuration,
                                lastEnqueueTime,
                                periodCount,
                                isPeriodic,
                                initialDelay,
                                record.flexDuration,
                                intervalDuration,
                                record.nextScheduleTimeOverride
                            )
                        } else {
                            nextScheduleTime = Long.MAX_VALUE
                        }
                        val stopReason = record.stopReason
                        result.add(
                            WorkStatus(
                                uuid,
                                state,
                                tags,
                                output,
                                progressData,
                                runAttemptCount,
                                generation,
                                constraints,
                                initialDelay,
                                periodicity,
                                nextScheduleTime,
                                stopReason
                            )
                        )
                    }
                } else {
                    // A null input list yields null, not an empty list.
                    result = null
                }
                return result
            }
        }
    }

    /**
     * Kinds 11 and 12 ignore the task and return the constants 403 and -1. Every other kind reads
     * the task outcome under task.lock and turns the response bundle into a registration string or
     * an IOException.
     */
    override fun then(task: TaskState): Any? {
        val code: Int
        when (kind) {
            11 -> code = 403
            12 -> code = -1
            else -> {
                // Reads the registration response bundle from the finished task.
                val result = synchronized(task.lock) {
                    // Calling this before the task completes fails the state check. After that,
                    // cancellation takes precedence over any stored exception. An IOException is
                    // rethrown as itself, and any other exception is wrapped in
                    // TaskExecutionException.
                    Checks.checkState("Task is not yet complete", task.complete)
                    if (task.canceled) {
                        throw CancellationException("Task is already canceled.")
                    }
                    if (IOException::class.java.isInstance(task.exception)) {
                        throw IOException::class.java.cast(task.exception)
                    }
                    val exception = task.exception
                    if (exception != null) {
                        throw TaskExecutionException(exception)
                    }
                    task.result
                }
                // A null result maps to SERVICE_NOT_AVAILABLE, and a result that is not a Bundle
                // throws ClassCastException here.
                val bundle: BaseBundle? = result as Bundle?
                if (bundle == null) {
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
                // Keys are looked up in order: registration_id, then unregistered, and whichever
                // is found first is returned as is. The error key is read only when both are
                // missing. RST becomes INSTANCE_ID_RESET, and any other non-null error becomes the
                // IOException message. A bundle with none of the three keys is logged with a stack
                // trace and reported as SERVICE_NOT_AVAILABLE.
                var registrationId = bundle.getString("registration_id")
                if (registrationId == null) {
                    registrationId = bundle.getString("unregistered")
                    if (registrationId == null) {
                        val error = bundle.getString("error")
                        if ("RST" == error) {
                            throw IOException("INSTANCE_ID_RESET")
                        }
                        if (error != null) {
                            throw IOException(error)
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
                        throw IOException("SERVICE_NOT_AVAILABLE")
                    }
                }
                return registrationId
            }
        }
        return code
    }

    /**
     * Returns a new empty collection on each call, so callers never share an instance. Kinds 1 to
     * 8 pick a JDK map, list, set or deque, and any other kind gets a Gson LinkedTreeMap built
     * with true.
     */
    override fun construct(): Any = when (kind) {
        1 -> LinkedHashMap<Any?, Any?>()
        2 -> TreeMap<Any?, Any?>()
        3 -> ConcurrentHashMap<Any, Any>()
        4 -> ConcurrentSkipListMap<Any, Any>()
        5 -> ArrayList<Any?>()
        6 -> LinkedHashSet<Any?>()
        7 -> TreeSet<Any?>()
        8 -> ArrayDeque<Any>()
        else -> LinkedTreeMap<Any?, Any?>(true)
    }

    /**
     * Only kinds 0, 16, 27 and 28 are listed, and any other kind falls back to
     * ExecutorsRegistrar.b. The executor branches cast the value from get() and throw
     * ClassCastException if it is not a ScheduledExecutorService.
     */
    override fun create(container: DependencyContainer): Any? = when (kind) {
        0 -> FirebaseInstallationsRegistrar.a(container)
        16 -> {
            // Collects every VersionEntry registered in the container, to pass to UserAgentSource
            // along with the shared registry.
            val versions = container.instancesOf(VersionEntry::class.java)
            // Lazily creates the shared registry with double-checked locking.
            var registry = VersionRegistry.instance
            // The first read, outside the lock, skips locking once the registry exists. The second
            // read, inside the lock, stops two threads that both saw null from each creating a
            // registry, so every caller gets the same instance.
            if (registry == null) {
                synchronized(VersionRegistry::class.java) {
                    registry = VersionRegistry.instance
                    if (registry == null) {
                        registry = VersionRegistry(0)
                        VersionRegistry.instance = registry
                    }
                }
            }
            UserAgentSource(versions, registry)
        }
        27 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
        28 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
        else -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
    }

    /**
     * Delegates to EglThread.b and returns its result unchanged.
     */
    override fun onRelease(thread: EglThread): Boolean = EglThread.b(thread)
}
