/*
 * Dispatches to one of seventeen suspending bodies, chosen by an integer kind fixed at
 * construction, so one class can serve as the coroutine block for many unrelated push-client jobs.
 * The constructor captures up to two values that the chosen body casts to the type it expects. The
 * receiver passed to invoke supplies the producer scope, flow collector, coroutine scope or plain
 * value the caller runs it with. The bodies cover a host-list HTTP fetch, a listener registration
 * that lasts until its producer closes, loops that read notification and analytics events, delayed
 * push-token deletion scheduling and an installed-app check. If a kind is paired with arguments of
 * the wrong type, the cast fails with ClassCastException.
 */
package app.push.service

import app.push.service.k_2
import app.push.service.l_2
import app.push.service.o_2
import app.push.service.s_2
import android.net.Uri
import android.os.Build
import c2.x_2
import c2.y_2
import com.e1c.mobile.common.NotificationUtils
import com.e1c.mobile.rustore.PushNotificationReceiver
import com.vk.push.common.AppInfo
import com.vk.push.common.analytics.AnalyticsSender
import com.vk.push.core.analytics.BaseAnalyticsSender
import com.vk.push.core.data.imageloader.ImageDownloader
import com.vk.push.core.deviceid.contentprovider.DeviceIdRemoteDataSource
import com.vk.push.core.feature.pushTokenTtlWithoutHostMinutes
import com.vk.push.core.network.data.model.AppInfoRemote
import com.vk.push.core.network.data.source.MasterHostApi
import com.vk.push.core.network.exception.VkpnsRequestException
import com.vk.push.core.network.exception.VkpnsRequestWithErrorBodyException
import com.vk.push.core.network.utils.AppInfoJsonParser
import com.vk.push.core.network.utils.await
import com.vk.push.core.network.utils.getHostInfoHttpBuilder
import com.vk.push.core.network.utils.hasErrorBody
import com.vk.push.core.network.utils.parseErrorResponse
import com.vk.push.core.network.utils.toAppInfo
import com.vk.push.core.utils.hideSensitive
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import okhttp3.Request
import ru.rustore.sdk.pushclient.internal.work.DeletePushTokenIfNoHostsWorker
import yc.a0_2

/**
 * Runs one of several push client coroutine bodies, selected by [taskKind].
 * [capturedState] and [capturedArg] are the values the selected body works on.
 */
class PushTaskCoroutine(
    private val taskKind: Int,
    private val capturedState: Any?,
    private val capturedArg: Any? = null,
) {

    /**
     * Each branch casts capturedState, capturedArg or receiver without checking. Any kind outside
     * 0 to 15 falls through to runInstalledApps, so an unknown kind runs that job instead of being
     * rejected.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(receiver: Any?): Any? = when (taskKind) {
        0 -> runClientUpdate(capturedState as o_2)
        1 -> runDownload(capturedState as bi.e_2, capturedArg as String)
        // Kinds 2, 3, 4, 8 and 11 and the default branch use the receiver given to invoke; the
        // other kinds ignore it.
        2 -> runCheckOne(receiver as ProducerScope<Any?>)
        3 -> runCollect(receiver as FlowCollector<Any?>)
        4 -> runEmit(receiver)
        5 -> runWrite(capturedState as g6.w_2, capturedArg as String)
        6 -> runHostInfo(capturedState as MasterHostApi)
        7 -> runNetworkTimeout()
        8 -> runObserve(receiver as ProducerScope<Any?>)
        9 -> runReceiverEvents(capturedState as PushNotificationReceiver)
        10 -> runAnalyticsQueue(capturedState as BaseAnalyticsSender)
        11 -> runListCheck(receiver as v0.p_2)
        12 -> runDrain(capturedState as l2.n_2)
        13 -> runInvoke()
        14 -> runDeletePushToken(capturedState as yh.j_2)
        15 -> runDeviceId(capturedState as DeviceIdRemoteDataSource, capturedArg as Uri)
        else -> runInstalledApps(receiver as CoroutineScope)
    }

    /**
     * appInfo is read from the holder before its c() call, and that earlier value is what the
     * final l_2.a call receives. The analytics event and the a0_2.f launch happen in between.
     */
    private suspend fun runClientUpdate(client: o_2): Any? {
        val appInfo = (client.h.value as oh.l_2).e() as AppInfo
        (client.h.value as oh.l_2).c()
        (client.c.value as AnalyticsSender).send(ch.d_2("vkcm_sdk_client_update_master"))
        val tokenUpdater = client.j.value as yh.e_2
        a0_2.f(ph.p_2(tokenUpdater.a.a, true, null))
        (client.o.value as l_2).a(client.a, k_2.b, s_2(appInfo, client, null, 0))
        return Unit
    }

    /**
     * Any exception thrown by download reaches the caller of invoke unchanged.
     */
    private suspend fun runDownload(loader: bi.e_2, url: String): Any? {
        val downloader = loader.e as ImageDownloader
        return downloader.download(url)
    }

    private suspend fun runCheckOne(scope: ProducerScope<Any?>): Any? {
        (capturedState as cd.e_2).b(scope)
        return Unit
    }

    /**
     * Suspends until the captured flow d completes, passing each value to collector.
     */
    private suspend fun runCollect(collector: FlowCollector<Any?>): Any? {
        (capturedState as cd.f_2).d.collect(collector)
        return Unit
    }

    /**
     * Here the receiver is the value itself, not a scope, and it is emitted once into the captured
     * collector.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun runEmit(value: Any?): Any? {
        (capturedState as FlowCollector<Any?>).emit(value)
        return Unit
    }

    private suspend fun runWrite(storage: g6.w_2, value: String): Any? {
        val target = storage.c as zg.j_2
        return target.a.write(zg.a_2(value))
    }

    /**
     * Builds a GET request for v1/multihost/all from the host-info URL builder and reports every
     * outcome as a Result rather than throwing.
     */
    private suspend fun runHostInfo(host: MasterHostApi): Any? {
        val requestBuilder = host.b.getHostInfoHttpBuilder()
        requestBuilder.b("v1/multihost/all")
        val request = Request.Builder().url(requestBuilder.build()).build()
        val call = host.a.newCall(request)

        // An error body takes precedence over the HTTP status, so a 200 response whose body parses
        // as an error still becomes a failure. A non-2xx response without an error body becomes
        // VkpnsRequestException carrying the status message and code.
        val result: Result<List<AppInfo>> = try {
            val response = call.await()
            // The body is read on the IO dispatcher, and a missing body becomes an empty string
            // rather than null.
            val raw = withContext(Dispatchers.IO) { response.body?.string().orEmpty() }
            if (raw.hasErrorBody()) {
                val error = raw.parseErrorResponse()
                Result.failure(VkpnsRequestWithErrorBodyException(error.toString(), error.code))
            } else if (response.isSuccessful) {
                Result.success(AppInfoJsonParser.parseAppInfoList(raw).map(AppInfoRemote::toAppInfo))
            } else {
                Result.failure(VkpnsRequestException(response.message, response.code))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
        return result
    }

    /**
     * Waits a fixed 1000 ms, then logs and delivers h2.b_2(7) to the captured object. If this
     * coroutine is cancelled during the delay, neither step happens.
     */
    private suspend fun runNetworkTimeout(): Any? {
        delay(1000L)
        c2.w_2.e().a(
            h2.m_2.a,
            "NetworkRequestConstraintController didn't receive neither " +
                "onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms",
        )
        (capturedArg as ad.s_2).k(h2.b_2(7))
        return Unit
    }

    /**
     * Registers a listener under the controller's lock. Only the first listener triggers computing
     * the initial state through a() and calling c(). Every newly added listener is then sent the
     * cached state e straight away.
     */
    private suspend fun runObserve(scope: ProducerScope<Any?>): Any? {
        val holder = capturedState as i2.b_2
        val listener = i2.a_2(holder, scope)
        val controller = holder.a
        synchronized(controller.c) {
            // add returns false for a listener that is already present, and then nothing is sent
            // to it.
            if (controller.d.add(listener)) {
                // A size of 1 right after add means the set went from empty to holding just this
                // listener. Later subscribers reuse e instead of recomputing it.
                if (controller.d.size == 1) {
                    controller.e = controller.a()
                    c2.w_2.e().a(j2.g_2.a, controller.javaClass.simpleName + ": initial state = " + controller.e)
                    controller.c()
                }
                listener.a(controller.e)
            }
        }
        // Suspends until the producer is closed or cancelled, then runs the cb.h_2 callback built
        // from the holder and this listener.
        scope.awaitClose(cb.h_2(4, capturedState as i2.b_2, listener))
        return Unit
    }

    /**
     * Reads ai.f_2.d one event at a time and branches on the event type. After each event,
     * whatever its type, the stop action is scheduled again with a 20 000 ms delay.
     */
    private suspend fun runReceiverEvents(receiver: PushNotificationReceiver): Any? {
        // forces the lazy event source to initialize before its channel is read
        receiver.eventSource
        for (item in ai.f_2.d) {
            val event = item as ai.w_2
            receiver.logger.info("Received event from channel: " + event.javaClass.simpleName)
            if (event is ai.t_2) {
                receiver.handleEvent(event)
            } else if (event is ai.s_2) {
                val message = event.a
                receiver.logger.info("Sending message to client via onMessageReceived method")
                message.messageId
                message.priority
                message.ttl
                message.from
                message.collapseKey
                val data = message.data
                message.rawData
                val notification = message.notification
                // Notification fields are packed only when the message carries a notification.
                // Otherwise notificationData stays null and no title or text is added below.
                val notificationData = if (notification != null) {
                    val clickActionType = message.clickActionType
                    rh.a_2(
                        notification.title,
                        notification.body,
                        notification.channelId,
                        notification.imageUrl,
                        notification.color,
                        notification.icon,
                        notification.clickAction,
                        clickActionType,
                    )
                } else {
                    null
                }
                // The notification is shown only when the stored token type equals
                // rustoredevicepushtoken. A missing preference defaults to that same value, so no
                // stored value still means the notification is shown.
                if (receiver.getSharedPreferences("notifications", 0)
                        .getString("actual_token_type", "rustoredevicepushtoken") == "rustoredevicepushtoken"
                ) {
                    // Copying data leaves the message's own map untouched. title and text
                    // overwrite any keys of the same name already in data.
                    val values = HashMap(data)
                    if (notificationData != null) {
                        val title = notificationData.a
                        if (title != null) {
                            values["title"] = title
                        }
                        val text = notificationData.b
                        if (text != null) {
                            values["text"] = text
                        }
                    }
                    NotificationUtils.showPushNotification(receiver, values)
                }
                // Analytics is sent for every data message, whether or not a notification was
                // shown.
                receiver.analyticsSender.send(fh.b_2(message))
                receiver.logger.info("Sending message successful")
            } else if (event is ai.u_2) {
                receiver.logger.info("Sending on delete messages to client via onDeleteMessages method")
                receiver.logger.info("Sending on delete messages successful")
            } else if (event is ai.v_2) {
                receiver.logger.info("Sending error to client via onError method")
                receiver.toString()
                receiver.logger.info("Sending error messages successful")
            }
            receiver.logger.info("Stop service deferred after last event")
            receiver.stopServiceAction.runWithDelay(20_000L)
        }
        return Unit
    }

    /**
     * Passes each event from eventsQueue to handleEvent one at a time, in iteration order.
     */
    private suspend fun runAnalyticsQueue(sender: BaseAnalyticsSender): Any? {
        val queue = sender.eventsQueue
        for (event in queue) {
            sender.handleEvent(event)
        }
        return Unit
    }

    private suspend fun runListCheck(initializer: v0.p_2): Any? {
        a.a_2.a(capturedState as List<*>, initializer)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runDrain(holder: l2.n_2): Any? {
        val pending = holder.e as AtomicInteger
        check(pending.get() > 0)
        do {
            (holder.b as CoroutineScope).ensureActive()
            val consumeMessage = holder.c as suspend (Any?) -> Unit
            val message = (holder.d as Channel<Any?>).receive()
            consumeMessage(message)
        } while (pending.decrementAndGet() != 0)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runInvoke(): Any? {
        val block = capturedState as suspend (Any?) -> Any?
        return block(capturedArg)
    }

    /**
     * Schedules a one-off delayed job that deletes the current push token, and logs a warning
     * whenever the configured TTL is non-zero. An empty token or a zero TTL returns without
     * scheduling anything.
     */
    private suspend fun runDeletePushToken(cleaner: yh.j_2): Any? {
        val token = (cleaner.a.a() as di.a_2).a as String
        if (token.isEmpty()) return Unit

        // The feature value is in minutes: 60 becomes an initial delay of 60 × 60 000 = 3 600 000
        // ms below.
        val delay = (cleaner.b.getFeatureValue(pushTokenTtlWithoutHostMinutes) as Number).toInt()
        if (delay != 0) {
            // Scheduling requires o_2.u to be set. Without it, only the log line below runs.
            if (o_2.u != null) {
                val config = th.e_2.b
                    ?: throw IllegalStateException("ConfigModule.init() must be called before accessing its members")
                val context = config.a.applicationContext
                val workManager = d2.t_2.b(context)
                val inputValues = LinkedHashMap<String, Any?>()
                // The token reaches the worker as its input under the key push_token_key.
                inputValues["push_token_key"] = token
                val input = c2.i(inputValues)
                ha.g_2.e(input)

                val request = x_2(0, DeletePushTokenIfNoHostsWorker::class.java)
                request.c.e = input
                val triggers = LinkedHashSet<Any?>()
                val constraints = c2.d_2(
                    m2.e_2(null),
                    2,
                    false,
                    false,
                    false,
                    false,
                    -1L,
                    -1L,
                    if (Build.VERSION.SDK_INT >= 24) triggers.toSet() else emptySet(),
                )
                request.c.j = constraints
                request.c.g = TimeUnit.MINUTES.toMillis(delay.toLong())
                // Rejects a delay that would overflow a Long once it is added to the current time
                // in milliseconds.
                if (Long.MAX_VALUE - System.currentTimeMillis() <= request.c.g) {
                    throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
                }
                request.a = true
                val spec = request.c
                spec.l = 1

                // The backoff is fixed at 30 000 ms, which lies inside the 10 000 to 18 000 000 ms
                // range. Neither warning fires and coerceIn leaves the value unchanged.
                val backoffMillis = TimeUnit.MILLISECONDS.toMillis(30_000L)
                if (backoffMillis > 18_000_000L) {
                    c2.w_2.e().h(
                        l2.q_2.y,
                        "Backoff delay duration exceeds maximum value"
                    )
                }
                if (backoffMillis < 10_000L) {
                    c2.w_2.e().h(
                        l2.q_2.y,
                        "Backoff delay duration less than minimum value"
                    )
                }
                spec.m = backoffMillis.coerceIn(10_000L, 18_000_000L)

                // The single request is enqueued under the unique work name
                // VKPNS_DeletePushTokenWorker.
                d2.q_2(
                    workManager,
                    "VKPNS_DeletePushTokenWorker",
                    1,
                    listOf(request.a() as y_2),
                    0,
                ).p()
            }
            cleaner.d.info(
                "If the host app does not install then push token " + token.hideSensitive() + " will be deleted",
            )
        }
        return Unit
    }

    /**
     * Runs the cb.h_2 block so that cancelling this coroutine interrupts the thread running it,
     * and returns the block's result.
     */
    private suspend fun runDeviceId(source: DeviceIdRemoteDataSource, uri: Uri): Any? {
        return runInterruptible(block = cb.h_2(13, source, uri))
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runInstalledApps(scope: CoroutineScope): Any? {
        val holder = capturedState as zh.h_2
        val source = holder.a
        if (!(source.b() as Boolean)) return Unit
        if (source.c() as Boolean) return Unit
        val packages = source.a() as List<String>
        // On API 30 and above, the list is filtered against initializedClientPackages. Below 30,
        // each package is checked concurrently in scope and only pairs whose second value is true
        // are kept: results (p1, true) and (p2, false) give [p1].
        val ids: List<String> = if (Build.VERSION.SDK_INT >= 30) {
            val initializedClientPackages = holder.b.initializedClientPackages
            packages.filter { initializedClientPackages.contains(it) }
        } else {
            val checks = packages.map { packageName ->
                a0_2.c(scope, cb.b_2(packageName, holder, null, 6))
            }
            // awaitAll waits for every check and throws if any of them fails, so in that case
            // nothing is sent and e() is not called.
            checks.awaitAll()
                .filter { (it as Pair<*, *>).second as Boolean }
                .map { (it as Pair<*, *>).first as String }
        }
        holder.c.send(ch.c_2(ids))
        source.e()
        return Unit
    }
}
