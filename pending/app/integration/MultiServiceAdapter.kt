/*
 * Collects many unrelated interface implementations in one class, chosen by the caller through
 * whichever interface it holds. The parts are push-topic host details, test-mode JSON parsing,
 * event scheduler settings, an empty view-model factory, keystore-backed AES string encryption,
 * logging delegation, dynamite module version lookup, compass reset and Base64 encoding. The
 * companion object adds standalone JSON and cache-header helpers. The only shared state is static:
 * the module-version code reads and writes ModuleLoader fields and a reflected class-loader field,
 * and getInstance fills the EventStorage singleton.
 */
package app.integration

import adapter.CallbackAdapter
import analytics.EventModel
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.RemoteException
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.lifecycle.q0_2
import androidx.lifecycle.t0_2
import bearing.BearingSource
import binder.ParcelWriter
import callback.Listener
import camera.CameraControl
import cipher.SecurityCipher
import codec.ByteEncoder
import com.e1c.mobile.videocalls.LoaderFactory
import com.google.android.gms.dynamite.DynamiteModule.DynamiteLoaderClassLoader
import com.google.firebase.components.ComponentRegistrar
import com.huawei.wisesecurity.ucs.common.log.ILogUcs
import com.huawei.wisesecurity.ucs.common.utils.SpUtil
import com.vk.push.common.HostInfoProvider
import com.vk.push.core.filedatastore.JsonDeserializer
import com.vk.push.core.remote.config.omicron.OmicronEnvironment
import compass.CompassControl
import compass.CompassState
import completion.CompletionListener
import components.ComponentSpec
import dynamite.LoadException
import dynamite.LoaderCache
import dynamite.ModuleLoader
import dynamite.PathLoader
import dynamite.VersionSource
import events.EventHandler
import extras.ModelExtras
import inject.ValueProvider
import keystore.AesGcmKeystore
import logging.LogUtil
import mapcontrol.CompassHandler
import org.json.JSONException
import org.json.JSONObject
import packagefilter.PackageFilterConfig
import priority.EventPriority
import ru.pelraro.maps.sdk.views.CompassView
import scheduling.ConfigFlag
import scheduling.PriorityConfig
import scheduling.SchedulerSettings
import storage.EventStorage
import testmode.TestModeConfig
import time.ClockAdapter
import timing.TimeSource
import util.Checks
import viewmodel.EmptyViewModel
import wiring.Dependency
import wrapper.WrappedObject
import java.util.Arrays
import java.util.Collections

/**
 * actionType is only read by toString, where the value 17 gives "EmptyAction" and any other value
 * falls back to the default text.
 */
class MultiServiceAdapter(@JvmField val actionType: Int) : ValueProvider, t0_2, EventHandler, OmicronEnvironment, HostInfoProvider, JsonDeserializer<Any?>, ByteEncoder, CompassHandler, ILogUcs, CompletionListener, VersionSource, SecurityCipher {

    /**
     * Delegates with actionType 23; none of the four arguments is stored on the instance.
     */
    constructor(dependency: Dependency, clock: ClockAdapter, first: TimeSource, second: TimeSource) : this(23)

    override fun name(): String {
        return "DEV"
    }

    override fun getScheme(): String? {
        return "https"
    }

    override fun getHost(): String {
        return "vkpns-topics.rustore.ru"
    }

    override fun getPort(): Int? {
        // The port is whatever the HostInfoProvider default gives, paired with the fixed https
        // scheme and host above.
        return super<HostInfoProvider>.getPort()
    }

    override fun fromJson(obj: JSONObject): Any? {
        // optBoolean yields false when "test_mode_enabled" is absent or not a boolean, so a config
        // without the key parses as test mode off.
        return TestModeConfig(obj.optBoolean("test_mode_enabled"))
    }

    override fun get(): Any? {
        // Builds per-priority settings, with the second value one day (86400000 ms) for all three
        // priorities: DEFAULT 30000 ms, HIGHEST 1000 ms, and VERY_LOW one day plus the DEVICE_IDLE
        // flag.
        val clock = ClockAdapter(6)
        val hashMap = HashMap<EventPriority, PriorityConfig>()
        hashMap.put(EventPriority.DEFAULT, PriorityConfig(30000L, 86400000L, Collections.emptySet()))
        hashMap.put(EventPriority.HIGHEST, PriorityConfig(1000L, 86400000L, Collections.emptySet()))
        val set = Collections.unmodifiableSet(HashSet(Arrays.asList(*arrayOf(ConfigFlag.DEVICE_IDLE))))
        hashMap.put(EventPriority.VERY_LOW, PriorityConfig(86400000L, 86400000L, set))
        // Guards against an EventPriority constant without an entry: if the enum held four
        // constants, the three keys here would trigger the exception.
        if (hashMap.keys.size < EventPriority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        return SchedulerSettings(clock, hashMap)
    }

    override fun b(modelClass: Class<*>?): q0_2 {
        // Ignores modelClass and returns a new EmptyViewModel on every call; k below also discards
        // extras and delegates here.
        return EmptyViewModel()
    }

    override fun onComplete(e: Throwable?) {}

    override fun k(modelClass: Class<*>?, extras: ModelExtras?): q0_2 {
        return b(modelClass)
    }

    override fun decryptAes(input: String?, alias: String?): String? {
        // Returns the empty string, not null, when either argument is null or empty or when the
        // keystore throws; the exception is caught and only a fixed message is logged.
        if (!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(input)) {
            try {
                return AesGcmKeystore.decrypt(alias, input)
            } catch (e: Exception) {
                LogUtil.logFailure("AesSecurityCipher", "AesGcmKS decrypt failed")
            }
        } else {
            LogUtil.error("AesSecurityCipher", "decrypt alias or content is null")
        }
        return ""
    }

    override fun i(tag: String?, msg: String?) {
        LogUtil.info(tag, msg)
    }

    override fun e(tag: String?, msg: String?) {
        LogUtil.error(tag, msg)
    }

    override fun d(tag: String?, msg: String?) {
        LogUtil.debug()
    }

    override fun encryptAes(input: String?, alias: String?): String? {
        // Same contract as decryptAes: empty or null input or alias, or a keystore exception,
        // yields the empty string.
        if (!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(input)) {
            try {
                return AesGcmKeystore.encrypt(alias, input)
            } catch (e: Exception) {
                LogUtil.logFailure("AesSecurityCipher", "AesGcmKS encrypt failed")
            }
        } else {
            LogUtil.error("AesSecurityCipher", "encrypt alias or content is null")
        }
        return ""
    }

    override fun w(tag: String?, msg: String?) {
        LogUtil.warn(tag, msg)
    }

    override fun getLocalModuleVersion(context: Context, s: String?): Int {
        // Builds the descriptor class name from s, e.g. "foo" gives
        // "com.google.android.gms.dynamite.descriptors.foo.ModuleDescriptor", then reads its
        // static MODULE_ID and MODULE_VERSION fields.
        return try {
            val declaredField = context.applicationContext.classLoader.loadClass("com.google.android.gms.dynamite.descriptors." + s + ".ModuleDescriptor")
            val declaredField2 = declaredField.getDeclaredField("MODULE_ID")
            val declaredField3 = declaredField.getDeclaredField("MODULE_VERSION")
            // The version is trusted only when the descriptor's MODULE_ID equals s; a mismatch, a
            // missing class or any other reflection error each yield 0.
            if (Checks.areEqual(declaredField2.get(null), s)) {
                declaredField3.getInt(null)
            } else {
                Log.e("DynamiteModule", "Module descriptor id '" + declaredField2.get(null) + "' didn't match expected id '" + s + '\'')
                0
            }
        } catch (e: ClassNotFoundException) {
            Log.w("DynamiteModule", "Local module descriptor class for " + s + " not found.")
            0
        } catch (e2: Exception) {
            Log.e("DynamiteModule", "Failed to load module descriptor class: ".plus(e2.message))
            0
        }
    }

    override fun loadModuleVersion(context: Context, s: String?, z: Boolean): Int {
        try {
            // Whether the V2 loader is usable is decided once and cached in ModuleLoader.useV2
            var useV2: Boolean? = null
            // The lock on ModuleLoader lets exactly one thread decide useV2; later callers see the
            // stored value and skip the whole decision block.
            synchronized(ModuleLoader::class.java) {
                useV2 = ModuleLoader.useV2
                if (useV2 == null) {
                    try {
                        // Reads the static sClassLoader field reflectively through the app's own
                        // class loader, so the field seen here is the one that copy of the class
                        // shares.
                        val declaredField = context.applicationContext.classLoader
                            .loadClass(DynamiteLoaderClassLoader::class.java.name)
                            .getDeclaredField("sClassLoader")
                        // Locking the field's declaring class keeps the read and the later writes
                        // of sClassLoader atomic with respect to other code locking that class.
                        synchronized(declaredField.declaringClass) {
                            val classLoader = declaredField.get(null) as ClassLoader?
                            if (classLoader === ClassLoader.getSystemClassLoader()) {
                                useV2 = false
                            } else if (classLoader != null) {
                                try {
                                    // A non-null, non-system loader was installed earlier; it is
                                    // reinstalled with LoadException ignored and V2 is used
                                    // regardless.
                                    ModuleLoader.installLoader(classLoader)
                                } catch (ignored: LoadException) {
                                }
                                useV2 = true
                            } else {
                                if (!ModuleLoader.canLoad(context)) {
                                    // Returning here leaves ModuleLoader.useV2 unset, so the next
                                    // call repeats the decision.
                                    return 0
                                }
                                if (!ModuleLoader.loadFailed && !java.lang.Boolean.TRUE.equals(null)) {
                                    try {
                                        val version = ModuleLoader.queryRemoteVersion(z, true, s, context)
                                        val containerPath = ModuleLoader.containerPath
                                        // Without a container path the version is returned
                                        // directly, with no loader installed and useV2 left unset.
                                        if (containerPath == null || containerPath.isEmpty()) {
                                            return version
                                        }
                                        // Reuses a cached loader if present; otherwise one is
                                        // built over the container path with the system loader as
                                        // parent, through LoaderFactory on API 29 and above and
                                        // PathLoader below.
                                        var classLoader2: ClassLoader? = LoaderCache.cachedClassLoader()
                                        if (classLoader2 == null) {
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                LoaderFactory.prepare()
                                                val path = ModuleLoader.containerPath
                                                Checks.checkNotNull(path)
                                                classLoader2 = LoaderFactory.createLoader(path, ClassLoader.getSystemClassLoader())
                                            } else {
                                                val path = ModuleLoader.containerPath
                                                Checks.checkNotNull(path)
                                                classLoader2 = PathLoader(path, ClassLoader.getSystemClassLoader())
                                            }
                                        }
                                        ModuleLoader.installLoader(classLoader2)
                                        // Storing the loader in sClassLoader makes later decisions
                                        // take the branch at 187; useV2 is set directly because
                                        // this return skips the store at 241.
                                        declaredField.set(null, classLoader2)
                                        ModuleLoader.useV2 = true
                                        return version
                                    } catch (loadException: LoadException) {
                                        // A failed load writes the system-loader marker so future
                                        // decisions choose the legacy path at 185, then falls
                                        // through with useV2 false.
                                        declaredField.set(null, ClassLoader.getSystemClassLoader())
                                        useV2 = false
                                    }
                                } else {
                                    declaredField.set(null, ClassLoader.getSystemClassLoader())
                                    useV2 = false
                                }
                            }
                        }
                    } catch (e: ClassNotFoundException) {
                        Log.w("DynamiteModule", "Failed to load module via V2: " + e.toString())
                        useV2 = false
                    } catch (e: IllegalAccessException) {
                        Log.w("DynamiteModule", "Failed to load module via V2: " + e.toString())
                        useV2 = false
                    } catch (e: NoSuchFieldException) {
                        Log.w("DynamiteModule", "Failed to load module via V2: " + e.toString())
                        useV2 = false
                    }
                    // Persists the decision, including false, so the reflection above runs at most
                    // once once a decision is reached.
                    ModuleLoader.useV2 = useV2
                }
            }

            if (useV2 == true) {
                try {
                    // V2 path: queries the remote version with the second argument false, and maps
                    // a LoadException to 0.
                    return ModuleLoader.queryRemoteVersion(z, false, s, context)
                } catch (loadException: LoadException) {
                    Log.w("DynamiteModule", "Failed to retrieve remote module version: " + loadException.message)
                    return 0
                }
            }

            // Legacy binder path; without a loader proxy there is nothing to ask and the result is
            // 0.
            val loaderProxy = ModuleLoader.getLoaderProxy(context) ?: return 0
            var cursor: Cursor? = null
            try {
                // Transaction 6 returns the loader's API version, which selects the call: 2 uses
                // transaction 5, below 2 uses transaction 3 (e.g. version 1 sends code 3), and 3
                // or more uses the cursor query.
                val versionParcel = loaderProxy.transact(6, loaderProxy.obtainData())
                val loaderVersion = versionParcel.readInt()
                versionParcel.recycle()
                if (loaderVersion < 3) {
                    if (loaderVersion == 2) {
                        Log.w("DynamiteModule", "IDynamite loader version = 2, no high precision latency measurement.")
                        val wrappedContext = WrappedObject(context)
                        val request = loaderProxy.obtainData()
                        // The request carries the wrapped context as a binder, the module name and
                        // the flag encoded as 1 or 0, in that order.
                        ParcelWriter.writeBinder(request, wrappedContext)
                        request.writeString(s)
                        request.writeInt(if (z) 1 else 0)
                        val reply = loaderProxy.transact(5, request)
                        val moduleVersion = reply.readInt()
                        reply.recycle()
                        return moduleVersion
                    }
                    Log.w("DynamiteModule", "IDynamite loader version < 2, falling back to getModuleVersion2")
                    val wrappedContext = WrappedObject(context)
                    val request = loaderProxy.obtainData()
                    ParcelWriter.writeBinder(request, wrappedContext)
                    request.writeString(s)
                    request.writeInt(if (z) 1 else 0)
                    val reply = loaderProxy.transact(3, request)
                    val moduleVersion = reply.readInt()
                    reply.recycle()
                    return moduleVersion
                }
                val loadingState = ModuleLoader.loadingState
                val state = loadingState.get()
                // If the current loading state already holds a cursor, its first column is
                // returned without a new remote query.
                if (state != null) {
                    val cachedCursor = state.cursor
                    if (cachedCursor != null) {
                        return cachedCursor.getInt(0)
                    }
                }
                // Passes the recorded start time with the query; the returned object is unwrapped
                // and cast to a Cursor, and may be null.
                cursor = WrappedObject.unwrap(loaderProxy.queryModule(WrappedObject(context), s, z, ModuleLoader.startTime.get())) as Cursor?
                if (cursor != null && cursor.moveToFirst()) {
                    val moduleVersion = cursor.getInt(0)
                    // A positive version is handed to a loading state that has no cursor yet;
                    // nulling the local keeps finally from closing it, while any cursor not handed
                    // over is closed.
                    if (moduleVersion > 0) {
                        val currentState = loadingState.get()
                        if (currentState != null && currentState.cursor == null) {
                            currentState.cursor = cursor
                            // the loading state now owns the cursor, so it stays open
                            cursor = null
                        }
                    }
                    return moduleVersion
                }
                // A null cursor or one with no rows gives 0.
                Log.w("DynamiteModule", "Failed to retrieve remote module version.")
                return 0
            } catch (e: RemoteException) {
                Log.w("DynamiteModule", "Failed to retrieve remote module version: " + e.message)
                return 0
            } finally {
                cursor?.close()
            }
        } catch (e: Throwable) {
            // Any throwable from the whole lookup is rethrown after this nested check, whose own
            // failure is only logged.
            try {
                Checks.checkNotNull(context)
            } catch (e1: Exception) {
                Log.e("CrashUtils", "Error adding exception to DropBox!", e1)
            }
            throw e
        }
    }

    override fun resetCompass(compass: CompassControl?, camera: CameraControl?, bearingSource: BearingSource?, listener: Listener?) {
        // Each argument is handled independently and skipped when null; a non-null compass must
        // also be a CompassView or the cast throws ClassCastException.
        if (compass != null) {
            compass.setState(CompassState.Black)
            val view = compass as CompassView
            view.e.a(0.0f)
            view.a = 0.0f
            view.f.a(0.0f)
        }
        // Stops bearing-follow mode and sets bearing to 0 with false as the second argument, then
        // subscribes the listener, which may be null, to the bearing source.
        camera?.followBearing(false)
        camera?.setBearing(0.0f, false)
        bearingSource?.subscribe(listener)
    }

    override fun encode(bytes: ByteArray?): String {
        // Flag 2 is Base64.NO_WRAP, so the output contains no line breaks.
        return Base64.encodeToString(bytes, 2)
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun modelToJson(model: EventModel): String {
            val jSONObject = JSONObject()
            jSONObject.put("name", model.name)
            val jSONObject2 = JSONObject()
            for ((key, value) in model.data) {
                jSONObject2.put(key, value)
            }
            jSONObject.put("data", jSONObject2)
            jSONObject.put("time", model.time)
            val jSONObjectStringify = jSONObject.toString(0)
            return jSONObjectStringify
        }

        @JvmStatic
        fun buildCacheHeaders(context: Context): HashMap<String, String?> {
            val hashMap = HashMap<String, String?>()
            // Maps stored ETag and Last-Modified values onto the ETag and If-Modified-Since
            // request headers; the defaults given to SpUtil apply when nothing is stored.
            val stringValue: String? = SpUtil.getString("ETag_ucscomponent", "", context)
            val stringValue2: String? = SpUtil.getString("Last-Modified_ucscomponent", "", context)
            hashMap["ETag"] = stringValue
            hashMap["If-Modified-Since"] = stringValue2
            return hashMap
        }

        @JvmStatic
        fun parseConfig(str: String): Result<PackageFilterConfig> {
            // runCatching turns any parse error, such as a missing key or wrong type, into a
            // failed Result; e.g. {"is_enabled":true,"is_force":false,"package_names":["a","b"]}
            // gives names [a, b], enabled true, forced false.
            return runCatching {
                val jSONObject = JSONObject(str)
                val isEnabled = jSONObject.getBoolean("is_enabled")
                val isForced = jSONObject.getBoolean("is_force")
                val jSONArray = jSONObject.getJSONArray("package_names")
                val packageNames = buildList {
                    val length = jSONArray.length()
                    for (i in 0 until length) {
                        add(jSONArray.getString(i))
                    }
                }
                PackageFilterConfig(packageNames, isEnabled, isForced)
            }
        }
    }

    override fun handleEvent(i2: Int, obj: Any?) {}

    private fun onError(e: Throwable) {}

    private fun onFailure(e: Throwable) {}

    fun getInstance(context: Context): EventStorage {
        // Lazily creates the process-wide EventStorage under its class lock; when one exists, the
        // given context is ignored and the existing instance is returned.
        return synchronized(EventStorage::class.java) {
            val current = EventStorage.instance
            val storage = if (current == null) {
                // The application context is used so the singleton does not keep the caller's
                // context alive.
                val context2 = context.applicationContext
                EventStorage(context2).also { EventStorage.instance = it }
            } else {
                current
            }
            storage
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun wrapComponents(componentRegistrar: ComponentRegistrar): List<ComponentSpec<*>> {
        val arrayList = ArrayList<ComponentSpec<*>>()
        // The unchecked cast means a registrar returning other element types fails with
        // ClassCastException while iterating.
        for (component in componentRegistrar.components as List<ComponentSpec<*>>) {
            val name = component.name
            arrayList.add(if (name != null) {
                val wrapper = CallbackAdapter(8, name, component)
                ComponentSpec(name, component.interfaces, component.dependencies, component.mode, component.kind, wrapper, component.events)
            } else {
                component
            })
        }
        return arrayList
    }

    fun isAvailable(sequence: CharSequence?): Boolean {
        return false
    }

    override fun dispose() {}

    override fun toString(): String {
        return when (this.actionType) {
            17 -> "EmptyAction"
            else -> super.toString()
        }
    }
}
