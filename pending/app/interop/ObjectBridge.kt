/*
 * Adapts one object to many unrelated callback and provider interfaces by holding a single untyped
 * delegate and casting it to whatever each method needs. The constructor chosen decides what the
 * delegate is: a review client, an HTTP client builder, a connection pool, a content-info builder,
 * a set, or whatever reference the caller passes in. Each override reads only the delegate and its
 * own arguments, so an instance serves just the interfaces that match its delegate, and a method
 * meant for another delegate type fails with ClassCastException. The review and map methods build
 * task or binder chains and hand them to schedulers or remote objects, while the rest forward to
 * the delegate or compute a value from it.
 */
package app.interop

import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.datastore.preferences.protobuf.j1_2
import androidx.fragment.app.m0_2
import androidx.lifecycle.n0_2
import androidx.lifecycle.q0_2
import androidx.lifecycle.t0_2
import androidx.profileinstaller.ProfileInstallReceiver

import binder.BinderProxy
import binder.ParcelWriter

import router.RouterCallback

import com.e1c.mobile.google.MapImpl
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.Gson
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.support.api.entity.location.updates.RequestLocationUpdatesResponse
import com.huawei.location.RequestUpdatesExTaskCall
import com.huawei.location.router.RouterResponse
import com.huawei.location.router.entity.StatusInfo

import taskbridge.TaskAdapter

import http.ClientBuilder
import http.ConnectionRoute
import http.HttpProtocol
import http.IceServerConfig

import reviewcore.EventPayload
import reviewcore.LocatorLock
import reviewcore.ResultHandlers
import reviewcore.ReviewComponents
import reviewcore.ReviewFlowAction

import profiles.InstallCallback

import java.security.SecureRandom
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import recycler.BoundsCallback
import recycler.ItemLayoutManager
import recycler.ItemLayoutParams

import app.adapter.ServiceAdapter

import menu.AppMenu
import menu.MenuCallback

import actionmenu.MenuItemListener

import compat.ContentBuilder
import compat.ContentInfoData
import compat.InsetsCompat
import compat.ViewSupport
import compat.ZoomEvent

import validation.PeerSession

import coroutines.wrap.ObjectWrapper

import ru.rustore.sdk.review.model.ReviewInfo

import tasks.PeerHandle

import mapsupport.CameraChangeListener
import provision.InstanceProvider
import cellscan.CellScanListener
import fontprovider.ContentQueryWrapper
import viewmodel.ModelExtras
import viewmodel.ModelInitializer
import coordinator.CoordinatorParams
import settings.RemoteConfig
import logging.LocationLog
import scanning.WifiAndCellCollector
import scancache.ScanResultCache
import contextsource.ContextProvider
import persistence.SchemaStore
import contentapi.ContentInfoApi
import mapcamera.CameraUpdateDelegates
import remote.RemoteObject
import remote.RemoteObjects
import mapdelegate.MapDelegateProxy
import scheduler.TaskScheduler
import pool.ConnectionPoolImpl
import httputil.HttpUtil
import random.CustomSecureRandom
import ssl.SocketFactoryProvider
import ssl.TrustManagerProvider
import appcontext.ContextHolder
import httpconfig.ClientConfig
import interceptors.CodedInterceptor
import interceptors.DefaultInterceptor
import request.BaseRequest
import review.ReviewClient
import locator.ServiceLocator
import lazyvalue.LazyValue
import calls.ReviewCall
import calls.ReviewCallWithParams
import single.CallableTask
import single.MappedTask
import single.TaskObserver
import schedulers.TaskSchedulers
import dispatch.EmptyConsumer
import dispatch.SafeParcelReader

class ObjectBridge(ref: Any?) : ZoomEvent, CameraChangeListener, HuaweiMap.OnCameraMoveListener, RouterCallback,
    InstanceProvider, t0_2, CellScanListener, InstallCallback, ContentQueryWrapper, BoundsCallback, MenuCallback,
    MenuItemListener, ContentBuilder {

    /**
     * The only per-instance state; every method reads it through a cast. Only close and query cast
     * to a nullable type, so they are the only methods that accept a null delegate.
     */
    @JvmField var delegate: Any? = ref

    companion object {
        /**
         * Volatile so a value written by one thread is seen by reads on other threads without
         * locking.
         */
        @JvmField @Volatile var instance: ObjectBridge? = null

        /**
         * Parses the remote config value as an integer and falls back to 0 when it is null, empty
         * or not a number, for example "2" gives 2 and "abc" gives 0 with an error logged.
         */
        @JvmStatic
        fun getGeoPositionType(): Int {
            val modelString = RemoteConfig.instance.getString("geo_position_type")
            LocationLog.info("ScanTask", "getConfig, model is $modelString")
            var model = 0
            if (!TextUtils.isEmpty(modelString)) {
                try {
                    model = Integer.parseInt(modelString)
                } catch (e: NumberFormatException) {
                    LocationLog.error("ScanTask", "scan model parse fail, NumberFormatException")
                    model = 0
                }
            }
            LocationLog.info("ScanTask", "final model is $model")
            return model
        }
    }

    constructor() : this(null)

    /**
     * Uses a ReviewClient as the delegate, then starts a background event send. The constructor
     * returns before that work finishes, and its result is discarded.
     */
    constructor(context: Context) : this(ReviewClient(context)) {
        val locator: ServiceLocator
        // Creates the process-wide locator at most once. The lock stops two threads from each
        // building a locator and overwriting the other's instance.
        synchronized(LocatorLock::class.java) {
            locator = ServiceLocator.instance ?: ServiceLocator(context).also { ServiceLocator.instance = it }
        }

        val components = (locator.dependencies as LazyValue).value as ReviewComponents
        val payload = EventPayload(components.parameters.value as Map<*, *>)
        val repository = components.repository
        // The event call runs first. The after-event call is chained on its result, so it runs
        // only after the send.
        val sendEvent = ReviewCallWithParams(3, repository, payload)
        val eventTask = CallableTask(sendEvent)
        val afterEvent = ReviewCall(2, repository)
        // Moves the whole chain onto the scheduler given by SafeParcelReader, so the calling
        // thread does not do the work.
        val scheduled = TaskSchedulers.subscribeOn(MappedTask(eventTask, afterEvent), SafeParcelReader.scheduler())
        val mapped = MappedTask(scheduled, ResultHandlers.mapResult)
        // Success is ignored through an empty consumer. Only the error path has a handler.
        mapped.subscribe(TaskObserver(EmptyConsumer.instance, ResultHandlers.onError))
    }

    constructor(handle: ClientConfig) : this(null) { init0(handle) }

    constructor(kind: Int) : this(null) { init1(kind) }

    /**
     * Wraps a new pool that shares TaskScheduler.shared, so its work runs on that common scheduler
     * and not on a thread of its own.
     */
    constructor(maxIdleConnections: Int, keepAliveDuration: Long, timeUnit: TimeUnit) : this(null) {
        val pool = ConnectionPoolImpl(TaskScheduler.shared, maxIdleConnections, keepAliveDuration, timeUnit)
        delegate = pool
    }

    /**
     * The delegate becomes a ContentInfo.Builder. setLinkUri, setFlags and setExtras change it,
     * and build turns it into the result, so the setters must be called before build.
     */
    constructor(clip: ClipData, source: Int) : this(ContentInfoApi.createBuilder(clip, source))

    /**
     * Completes the pending location-update call with an empty response serialized by Gson and a
     * zero status marked "success".
     */
    override fun onSuccess() {
        (delegate as RequestUpdatesExTaskCall)
            .onComplete(RouterResponse(Gson().toJson(RequestLocationUpdatesResponse()),
                StatusInfo(0, 0, "success")))
    }

    /**
     * The single-argument factory path always throws; models can only be created through k, which
     * also takes extras.
     */
    override fun b(modelClass: Class<*>): q0_2 {
        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
    }

    override fun build(): ContentInfoData {
        return ContentInfoData(ServiceAdapter((delegate as ContentInfo.Builder).build()))
    }

    /**
     * Fits the map camera to the bounds of every included point, working the bounds out by hand
     * and then sending the camera update over binder calls.
     */
    override fun onCameraChange(position: CameraPosition) {
        val mapImpl = delegate as MapImpl
        val points = mapImpl.includedPoints
        val size = points.size
        var south = Double.POSITIVE_INFINITY
        var north = Double.NEGATIVE_INFINITY
        var west = Double.NaN
        var east = Double.NaN
        var index = 0
        // Same longitude span handling as LatLngBounds.Builder, including the 180th meridian wrap
        while (index < size) {
            val point = points[index] as LatLng
            index++
            PeerSession.checkNotNull(point, "point must not be null")
            val latitude = point.latitude
            south = Math.min(south, latitude)
            north = Math.max(north, latitude)
            val longitude = point.longitude
            // The first point's longitude opens the span at zero width. Later points only widen
            // it.
            if (west.isNaN()) {
                west = longitude
                east = west
                continue
            }
            // When west <= east the span is an ordinary interval and a point is outside it if it
            // falls outside [west, east]. When the span wraps, a point is outside only if it lies
            // in the gap between east and west.
            if (if (west <= east) !(west <= longitude) || !(longitude <= east) else !(west <= longitude) && !(longitude <= east)) {
                // Extends whichever edge needs the smaller move, measuring each distance modulo
                // 360 so the wrap at 180 degrees is counted correctly.
                if ((west - longitude + 360.0) % 360.0 < (longitude - east + 360.0) % 360.0) {
                    west = longitude
                    continue
                }
                east = longitude
            }
        }
        val map = mapImpl.map
        // West is still NaN only if the loop saw no points, so this check rejects an empty list
        // before a bounds object with NaN edges is built.
        PeerSession.checkState("no included points", !west.isNaN())
        val bounds = LatLngBounds(LatLng(south, west), LatLng(north, east))
        val cameraUpdate: RemoteObject
        try {
            val factory: BinderProxy = CameraUpdateDelegates.factory
            PeerSession.checkNotNull(factory, "CameraUpdateFactory is not initialized")
            // The request parcel holds the bounds followed by the integer 50. The returned binder
            // is turned into the camera-update object.
            val data = factory.obtainData()
            ParcelWriter.writeParcelable(data, bounds)
            data.writeInt(50)
            val reply = factory.transact(10, data)
            cameraUpdate = RemoteObjects.asInterface(reply.readStrongBinder())
            // Recycles the reply only after the strong binder has been read from it; reading
            // afterwards would use a recycled parcel.
            reply.recycle()
            PeerSession.requireNonNull(cameraUpdate)
        } catch (e: RemoteException) {
            // A failed binder call is wrapped and rethrown, so the camera is not moved and the
            // listener below is not registered again.
            throw j1_2(7, e)
        }
        try {
            // Applies the update with a one-way call, which does not wait for the remote side to
            // finish moving the camera.
            val proxy: BinderProxy = map.target as MapDelegateProxy
            val data = proxy.obtainData()
            ParcelWriter.writeBinder(data, cameraUpdate)
            proxy.transactOneway(4, data)
        } catch (e: RemoteException) {
            throw j1_2(7, e)
        }
        // After each fit, sets the camera-change listener again to a fresh wrapper around this
        // bridge.
        mapImpl.map.setOnCameraChangeListener(ObjectWrapper(5, this))
    }

    /**
     * Releases the provider client, and does nothing when the delegate is null.
     */
    override fun close() {
        val client = delegate as ContentProviderClient?
        if (client != null) {
            client.release()
        }
    }

    /**
     * Gives the outer top edge of a child, counting its decoration and margin: top 100, decoration
     * inset 8 and margin 4 give 88.
     */
    override fun getChildStart(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.top - (view.layoutParams as ItemLayoutParams).decorInsets.top - layoutParams.topMargin
    }

    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Forwards the change to the callback stored in the menu view's u field, and does nothing if
     * that field is null.
     */
    override fun onMenuModeChange(menu: AppMenu) {
        val callback = (delegate as ActionMenuView).u
        if (callback != null) {
            callback.onMenuModeChange(menu)
        }
    }

    /**
     * Only a non-empty result updates the shared cache and clears the collector's pending flag. A
     * null or empty list is just logged, and the flag stays set.
     */
    override fun onCellScanResult(list: List<*>?) {
        val collector = delegate as WifiAndCellCollector
        if (list != null && !list.isEmpty()) {
            LocationLog.info("WifiAndCell", "cell scan success, result size is " + list.size)
            ScanResultCache.getInstance().updateCells(collector.buildCellResult(list))
            collector.cellScanPending = false
            return
        }
        LocationLog.error("WifiAndCell", "cellInfoList is empty")
    }

    /**
     * Each call opens a new SchemaStore on the provider's context, using a fixed database name and
     * the current schema version.
     */
    override fun get(): Any {
        val context = (delegate as ContextProvider).get() as Context
        val version: Int = Integer.valueOf(SchemaStore.SCHEMA_VERSION)
        return SchemaStore(context, "com.google.android.datatransport.events", version)
    }

    /**
     * Turns the installer result code into its name. Codes with no entry, such as 9, log an empty
     * string.
     */
    override fun onResultReceived(code: Int, data: Any?) {
        val result = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors, with data passed as the throwable. Every other
        // code goes to the debug log. In all cases the code is then handed to the receiver.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", result)
        } else {
            Log.e("ProfileInstaller", result, data as Throwable?)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * With getParentEnd, this marks the area a child may fill: from the top padding down to the
     * height minus the bottom padding.
     */
    override fun getParentStart(): Int {
        return (delegate as ItemLayoutManager).getPaddingTop()
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoApi.setLinkUri(delegate as ContentInfo.Builder, uri)
    }

    /**
     * Accepts the class only if some initializer in the delegate array has that exact modelClass;
     * otherwise it throws IllegalArgumentException.
     */
    override fun k(modelClass: Class<*>, extras: ModelExtras): q0_2 {
        val initializers = delegate as Array<ModelInitializer>
        var model: n0_2? = null
        for (initializer in initializers) {
            if (initializer.modelClass == modelClass) {
                model = n0_2()
            }
        }
        if (model == null) {
            throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
        }
        return model
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(delegate as ContentInfo.Builder, flags)
    }

    /**
     * Gives the item to each menu provider of the toolbar in turn and stops at the first one that
     * reports it handled. It returns false when there is no listener or no provider handles the
     * item.
     */
    override fun onMenuItemSelected(menu: AppMenu, item: MenuItem): Boolean {
        val listener = (delegate as ActionMenuView).z
        if (listener != null) {
            // The copy-on-write list is walked over a snapshot, so providers added or removed
            // during the walk do not break the loop.
            for (provider in ((listener as ObjectBridge).delegate as Toolbar).Q.c as CopyOnWriteArrayList<m0_2>) {
                if (provider.a.o(item)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns null both when no client is held and when the remote call fails. Callers cannot tell
     * these cases from an empty provider answer except by the log.
     */
    override fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        val client = delegate as ContentProviderClient? ?: return null
        return try {
            // The selection is always "query = ?", with the first selection argument filling the
            // placeholder. No sort order or cancellation signal is passed.
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    /**
     * Example: a layout height of 1000 and a bottom padding of 20 give 980.
     */
    override fun getParentEnd(): Int {
        val layoutManager = delegate as ItemLayoutManager
        return layoutManager.layoutHeight - layoutManager.getPaddingBottom()
    }

    /**
     * Does the same camera fit as onCameraChange for the other map type, using that library's
     * bounds builder and a padding of 50. It then sets the move listener again to a fresh wrapper.
     */
    override fun onCameraMove() {
        val builder = com.huawei.hms.maps.model.LatLngBounds.Builder()
        val mapImpl = delegate as com.e1c.mobile.huawei.MapImpl
        val points = mapImpl.includedPoints
        val size = points.size
        var index = 0
        while (index < size) {
            val point = points[index]
            index++
            builder.include(point as com.huawei.hms.maps.model.LatLng)
        }
        mapImpl.map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))
        mapImpl.map.setOnCameraMoveListener(ObjectWrapper(6, this))
    }

    override fun onApplyInsets(view: View, insets: InsetsCompat): InsetsCompat {
        val impl = insets.impl
        val coordinator = delegate as CoordinatorLayout
        // Does nothing when the insets equal the ones already stored, which avoids a new layout
        // pass for repeated identical insets.
        if (!Objects.equals(coordinator.n, insets)) {
            coordinator.n = insets
            val top = insets.getSystemWindowInsetTop()
            var index = 0
            val willNotDraw = true
            // A positive top system-window inset marks that the status-bar area should be drawn.
            // Drawing is switched on when that holds or the layout has a background, and left off
            // otherwise.
            val drawStatusBar = top > 0
            coordinator.o = drawStatusBar
            coordinator.setWillNotDraw(if (drawStatusBar || coordinator.background != null) false else willNotDraw)
            if (!impl.isConsumed()) {
                val childCount = coordinator.childCount
                while (index < childCount) {
                    val child = coordinator.getChildAt(index)
                    val registry = ViewSupport.registry
                    if (child.fitsSystemWindows && (child.layoutParams as CoordinatorParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                    index++
                }
            }
            coordinator.requestLayout()
        }
        // Returns the insets as given; they are not consumed here.
        return insets
    }

    override fun onResponse(response: RouterResponse) {
        (delegate as RequestUpdatesExTaskCall).doExecute(response)
    }

    override fun getChildAt(index: Int): View? {
        return (delegate as ItemLayoutManager).getChildAt(index)
    }

    override fun getChildEnd(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.bottom + (view.layoutParams as ItemLayoutParams).decorInsets.bottom + layoutParams.bottomMargin
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoApi.setExtras(delegate as ContentInfo.Builder, bundle)
    }

    /**
     * Removes the route from the ordered set created for kind 24. The lock is held on this bridge,
     * not on the set.
     */
    @Synchronized
    fun connected(route: ConnectionRoute) {
        (delegate as LinkedHashSet<Any?>).remove(route)
    }

    /**
     * Always returns 48 bytes. For a CustomSecureRandom they come from nextBytes; for any other
     * SecureRandom they come from generateSeed.
     */
    fun generateSeed(): ByteArray {
        val random = (delegate as ObjectWrapper).target as SecureRandom
        if (random !is CustomSecureRandom) {
            return random.generateSeed(48)
        }
        val bytes = ByteArray(48)
        random.nextBytes(bytes)
        return bytes
    }

    fun snapshot(): Set<Any?> {
        // Copies the set while holding its own lock. Later changes to the live set do not show up
        // in the returned view, and the view cannot be changed.
        synchronized(delegate as HashSet<Any?>) {
            return Collections.unmodifiableSet(HashSet<Any?>(delegate as HashSet<Any?>))
        }
    }

    /**
     * Chains the launch action and its completion action into one task, runs it on the shared
     * scheduler, and converts it into the returned handle.
     */
    fun launchReviewFlow(reviewInfo: ReviewInfo): PeerHandle {
        val client = delegate as ReviewClient
        val launch = ReviewFlowAction(client, reviewInfo, 0)
        val launchTask = CallableTask(launch)
        val complete = ReviewFlowAction(client, reviewInfo, 2)
        return TaskAdapter.toTask(TaskSchedulers.subscribeOn(MappedTask(launchTask, complete), SafeParcelReader.scheduler()))
    }

    /**
     * Pairs the request with the client builder set up by init0. An instance built any other way
     * fails the cast.
     */
    fun newCall(request: BaseRequest): com.huawei.location.lite.common.http.d_2 {
        return com.huawei.location.lite.common.http.d_2(request, delegate as com.huawei.location.lite.common.http.a_2)
    }

    /**
     * Wraps a single review-info request, run on the same scheduler as the launch flow.
     */
    fun requestReviewFlow(): PeerHandle {
        val client = delegate as ReviewClient
        val request = ReviewCall(3, client)
        return TaskAdapter.toTask(TaskSchedulers.subscribeOn(CallableTask(request), SafeParcelReader.scheduler()))
    }

    /**
     * Builds the HTTP client from the config. Interceptors are added only when enableInterceptors
     * is set, in a fixed order: the coded interceptor, then the default one if enabled, then the
     * trailing one if enabled.
     */
    private fun init0(handle: ClientConfig) {
        val clientBuilder = com.huawei.location.lite.common.http.a_2()
        val enableInterceptors = handle.enableInterceptors
        val enableTrailingInterceptor = handle.enableTrailingInterceptor
        val enableDefaultInterceptor = handle.enableDefaultInterceptor
        clientBuilder.a = handle.interceptors
        // A config with no interceptor list gets an empty list, so the additions below always have
        // a list to add to.
        if (clientBuilder.a == null) {
            clientBuilder.a = ArrayList<Any?>(8)
        }
        delegate = clientBuilder
        if (enableInterceptors) {
            val list = clientBuilder.a
            list.add(CodedInterceptor(2))
            if (enableDefaultInterceptor) {
                val interceptor = DefaultInterceptor()
                interceptor.flag = 0
                list.add(interceptor)
            }
            if (enableTrailingInterceptor) {
                list.add(CodedInterceptor(0))
            }
        }
        LocationLog.ensureInitialized()
        val builder = ClientBuilder()
        val connectionPool = com.huawei.location.lite.common.http.a_2.d
        builder.connectionPool = connectionPool
        builder.retryOnConnectionFailure = false
        // The protocol list is fixed at HTTP/2 then HTTP/1.1. So the checks below always pass:
        // HTTP/1.1 is present, and there is no prior-knowledge entry, no HTTP/1.0 and no null.
        val protocolArray = arrayOfNulls<HttpProtocol>(2)
        protocolArray[0] = HttpProtocol.HTTP_2
        val http11 = HttpProtocol.HTTP_1_1
        protocolArray[1] = http11
        val protocols = Collections.unmodifiableList(Arrays.asList(*protocolArray))
        val protocolsCopy = ArrayList(protocols)
        val priorKnowledge = HttpProtocol.H2_PRIOR_KNOWLEDGE
        if (!protocolsCopy.contains(priorKnowledge) && !protocolsCopy.contains(http11)) {
            throw IllegalArgumentException("protocols must contain h2_prior_knowledge or http/1.1: $protocolsCopy")
        }
        if (protocolsCopy.contains(priorKnowledge) && protocolsCopy.size > 1) {
            throw IllegalArgumentException("protocols containing h2_prior_knowledge cannot use other protocols: $protocolsCopy")
        }
        if (protocolsCopy.contains(HttpProtocol.HTTP_1_0)) {
            throw IllegalArgumentException("protocols must not contain http/1.0: $protocolsCopy")
        }
        if (protocolsCopy.contains(null)) {
            throw IllegalArgumentException("protocols must not contain null")
        }
        protocolsCopy.remove(HttpProtocol.SPDY_3)
        // Resets the route database only when the protocol list differs from the one the builder
        // already held.
        if (protocolsCopy != builder.protocols) {
            builder.routeDatabase = null
        }
        builder.protocols = Collections.unmodifiableList(protocolsCopy)
        // The same 10000 millisecond limit is checked and applied to connect, read and write
        // separately.
        val timeout = 10000L
        val unit = TimeUnit.MILLISECONDS
        builder.connectTimeout = HttpUtil.checkDuration("timeout", timeout, unit)
        builder.readTimeout = HttpUtil.checkDuration("timeout", timeout, unit)
        builder.writeTimeout = HttpUtil.checkDuration("timeout", timeout, unit)
        // If setting up the SSL socket factory or trust manager throws, the error is logged and
        // swallowed. The builder keeps whatever socket settings it had before, and the client is
        // still built.
        try {
            builder.sslSocketFactory(
                SocketFactoryProvider.getSocketFactory(ContextHolder.getContext(), SecureRandom()),
                TrustManagerProvider.getTrustManager(ContextHolder.getContext())
            )
        } catch (e: Exception) {
            LocationLog.error("HttpClientReal", "init ssl socket factory failed")
        }
        // Stores the finished client settings on the client builder, which is the delegate that
        // newCall uses.
        clientBuilder.c = IceServerConfig(builder)
    }

    /**
     * Kind 8 builds an HTTP client from a default config. Kind 24 makes an insertion-ordered set
     * for connected. Any other kind, such as 0, makes a plain HashSet for snapshot.
     */
    private fun init1(kind: Int) {
        when (kind) {
            8 -> {
                ContextHolder.getContext()
                init0(ClientConfig())
            }
            24 -> {
                delegate = LinkedHashSet<Any?>()
            }
            else -> {
                delegate = HashSet<Any?>()
            }
        }
    }
}
