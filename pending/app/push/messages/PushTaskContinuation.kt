/*
 * Suspending helpers that finish push-service and background-work tasks, each handing its outcome
 * to a callback, completer, channel or listener instead of returning it directly. Push requests
 * are validated before any work runs, and results go back over IPC whether they succeed or fail.
 * Coroutine results reach completers and flow collectors through explicit try/catch paths and
 * producer channels. Network constraints become a stream of states on a producer channel that
 * stays open until it is closed, when its callbacks are unregistered.
 */
package app.push.messages

import android.net.NetworkCapabilities
import android.os.Build
import android.os.RemoteException
import com.vk.push.common.EmptyLogger
import com.vk.push.common.Logger
import com.vk.push.common.clientid.ClientId
import com.vk.push.core.base.AsyncCallback
import com.vk.push.core.deviceid.CollectDeviceIdErrorsUseCase
import com.vk.push.core.domain.model.CallingAppIds
import com.vk.push.core.feature.FeatureManagerImpl
import com.vk.push.core.remote.config.omicron.Omicron
import com.vk.push.core.remote.config.omicron.OmicronConfig
import com.vk.push.core.remote.config.omicron.OmicronEnvironment
import com.vk.push.core.retry.RequestRetryComponent
import com.vk.push.core.utils.toAidlResult
import d2.g0_2
import d2.h0_2
import d2.i0_2
import holders.DependencyHolder
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext
import notify.ChangeNotifier
import retry.DefaultRequestRetryComponent

internal suspend fun PushHost.deleteMessages(
    callingAppIds: CallingAppIds,
    callback: AsyncCallback,
) {
    logger.info("Validating host...")
    // onDeleteMessages runs only when validation succeeds; a validation failure passes straight
    // into the AIDL result, so the callback still receives it.
    val aidlResult = validator.validate(appIds = callingAppIds).map {
        logger.info("Calling onDeleteMessages...")
        onDeleteMessages()
    }.toAidlResult()

    if (aidlResult.isSuccess) {
        logger.info("On delete messages has successfully finished")
    } else {
        logger.error("On delete messages has failed", aidlResult.exceptionOrNull())
    }

    // A RemoteException means the caller's process cannot be reached; it is logged, not rethrown,
    // so the suspend call still finishes normally.
    try {
        callback.onResult(aidlResult)
    } catch (e: RemoteException) {
        logger.error("On delete messages result by ipc has failed", e)
    }
}

internal suspend fun FeatureManagerImpl.initOmicron() {
    val environment = OmicronEnvironment.RELEASE
    val logger = EmptyLogger()
    val builder = OmicronConfig.newBuilder()
        .environment(environment)
        .appId("YOUR_OMICRON_APP_ID")
        .analyticsHandler(provideAnalyticsHandler(logger, analyticsSender))
        .useDefaultRequestExecutor(httpClient, false)
    // The update interval is stored in hours, Omicron expects minutes.
    val fileUpdateInterval = getFileUpdateInterval()
    // Example: a stored interval of 24 becomes 1440 minutes before it is passed to updateInterval.
    val config = builder
        .updateInterval(TimeUnit.HOURS.toMinutes(fileUpdateInterval.toLong()).toInt())
        .build()
    // The instance is initialised before observeFeatures is launched; the launch is not awaited,
    // so initOmicron returns while observation continues in scope.
    Omicron.getInstance().init(context, config)
    scope.launch { observeFeatures() }
}

internal suspend fun <T> CoroutineScope.runAndComplete(
    block: suspend CoroutineScope.() -> T,
    completer: u.i<T>,
) {
    try {
        // The result reaches the completer only when the block returns without throwing; the catch
        // branches below handle the other outcomes.
        val result = block(this)
        completer.a(result)
    } catch (e: CancellationException) {
        // Marks the completer as cancelled and releases its references once the future is cancelled.
        completer.d = true
        val future = completer.b
        if (future != null && future.b.cancel(true)) {
            completer.a = null
            completer.b = null
            completer.c = null
        }
    } catch (e: Throwable) {
        // Any other failure is passed to the completer instead of propagating to the caller.
        completer.b(e)
    }
}

internal suspend fun <T> CoroutineScope.emitAllFromChannelFlow(
    collector: FlowCollector<T>,
    channelFlow: cd.e_2,
) {
    // A capacity of -3 is produced with a capacity of -2.
    val capacity = if (channelFlow.b == -3) -2 else channelFlow.b
    val channel = Channel<T>(capacity, channelFlow.c)
    // The producer runs in the flow's context combined with this scope's context and sends into
    // the newly created channel.
    val producer = ad.s_2(newCoroutineContext(channelFlow.a), channel)
    producer.Y(3, producer) { collectToChannel(channelFlow, this) }
    bd.a0_2.d(collector, producer, true)
}

/**
 * The notifier fires only when package validation succeeds; the validation Result is returned
 * unchanged either way.
 */
internal suspend fun DependencyHolder.validateAndNotify(packageName: String): Result<Unit> =
    (validator as HostValidator).validatePackage(packageName).onSuccess {
        (changeNotifier as ChangeNotifier).notifyChanged()
    }

/**
 * Each attempt made by the retry component calls sendRequest again with the same package name and
 * client ID.
 */
internal suspend fun DependencyHolder.requestWithRetry(packageName: String, clientId: ClientId) =
    (DefaultRequestRetryComponent(logger as Logger) as RequestRetryComponent).invoke {
        sendRequest(packageName, clientId)
    }

internal suspend fun runWork(wrapper: g0_2, worker: c2.v_2, foregroundUpdater: m2.o_2): Any? {
    val workSpec = wrapper.a
    val context = wrapper.b
    val holder = wrapper.e
    // Expedited work runs in the foreground on the main thread before Android 12.
    if (workSpec.q && Build.VERSION.SDK_INT < 31) {
        val mainThreadExecutor = holder.mainThreadExecutor as l4.m_2
        // runInForeground finishes on the main-thread dispatcher before startWork is called below,
        // so the foreground step always comes first.
        withContext(mainThreadExecutor.asCoroutineDispatcher()) {
            runInForeground(worker, workSpec, foregroundUpdater, context)
        }
    }
    c2.w_2.e().a(i0_2.a, "Starting work for " + workSpec.c)
    val future = worker.startWork()
    return i0_2.a(future, worker)
}

internal suspend fun <T> ProducerScope<T>.trackNetworkRequest(constraints: c2.d_2, controller: h2.g_2) {
    val request = constraints.a()
    // Without a network request there is nothing to watch, so the channel closes at once and no
    // callback is registered.
    if (request == null) {
        channel.close()
        return
    }
    val job = launch { monitorNetworkRequest(controller, this@trackNetworkRequest) }
    val onConstraintState = h0_2(1, job, this)
    val unregister: h2.d_2
    if (Build.VERSION.SDK_INT >= 30) {
        // One shared default network callback serves every tracked request.
        val sharedCallback = h2.j_2.a
        val connectivityManager = controller.a
        // The lock guards the shared request map and cached capabilities. The callback is
        // registered only when the map goes from empty to one entry, so later trackers reuse it.
        // Capabilities are read from the system once, and later trackers get the cached value.
        synchronized(h2.j_2.b) {
            val requests = h2.j_2.c
            val empty = requests.isEmpty()
            requests.put(onConstraintState, request)
            if (empty) {
                c2.w_2.e().a(h2.m_2.a, "NetworkRequestConstraintController register shared callback")
                connectivityManager.registerDefaultNetworkCallback(sharedCallback)
            }
            c2.w_2.e().a(h2.m_2.a, "NetworkRequestConstraintController send initial capabilities")
            val capabilities: NetworkCapabilities?
            if (h2.j_2.e) {
                capabilities = h2.j_2.d
            } else {
                capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                h2.j_2.d = capabilities
                h2.j_2.e = true
            }
            // Each new tracker gets an immediate state from the current capabilities instead of
            // waiting for the next network change.
            onConstraintState.invoke(if (request.canBeSatisfiedBy(capabilities)) h2.a_2.a else h2.b_2(7))
        }
        unregister = h2.d_2(onConstraintState, connectivityManager, sharedCallback, 1)
    } else {
        val connectivityManager = controller.a
        val callback = h2.e_2(onConstraintState)
        // The flag tells the unregister action whether registration actually happened.
        val registered = Ref.BooleanRef()
        try {
            c2.w_2.e().a(h2.m_2.a, "NetworkRequestConstraintController register callback")
            connectivityManager.registerNetworkCallback(request, callback)
            registered.element = true
        } catch (e: RuntimeException) {
            // Only an exception whose class name is checked against TooManyRequestsException is
            // absorbed: it is logged and reported through onConstraintState as an h2.b_2 state.
            // Any other RuntimeException propagates.
            if (!wc.m_2.h(e.javaClass.name, "TooManyRequestsException")) {
                throw e
            }
            c2.w_2.e().b(h2.m_2.a, "NetworkRequestConstraintController couldn't register callback", e)
            onConstraintState.invoke(h2.b_2(7))
        }
        unregister = h2.d_2(registered, connectivityManager, callback, 0)
    }
    // awaitClose suspends until the channel is closed or the scope is cancelled, then runs the
    // unregister action so the callbacks are removed.
    awaitClose(h2.f_2(unregister, 0))
}

internal suspend fun trackConstraints(tracker: a4.e_2, workSpec: l2.q_2, listener: h2.i) {
    // Suspends for as long as the tracker's flow emits, passing each value to a bd.t_2 built from
    // the listener and work spec.
    tracker.b(workSpec).collect(bd.t_2(listener, workSpec))
}

internal suspend fun CollectDeviceIdErrorsUseCase.collectDeviceIdErrors() {
    // The current device ID is logged once before the suspension that collects errors, which lasts
    // as long as the errors flow.
    logger.info("Device ID = " + deviceIdRepository.getDeviceId())
    deviceIdRepository.errorsFlow.collect(bd.p_2(2, this))
}
