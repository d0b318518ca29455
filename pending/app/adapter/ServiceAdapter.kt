/*
 * ServiceAdapter is one adapter type that fills many unrelated interface roles, picked by the
 * constructor that builds it. Each constructor records a numeric kind and an untyped target, and
 * nearly every method casts target to the type it expects and then delegates to it. So a method is
 * only usable on instances built with a matching target; a wrong pairing fails with
 * ClassCastException or NullPointerException. The roles include menu callbacks forwarded to a
 * presenter or toolbar, ContentInfo accessors, credential header encoding, GRS URL lookup,
 * reflective plugin provider loading, and a few suspend calls into stores and repositories.
 */
package app.adapter

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.m0_2
import androidx.work.impl.WorkDatabase
import com.app.mobile.SaveTask
import com.huawei.hms.framework.network.grs.GrsClient
import com.huawei.hms.location.entity.activity.ActivityRecognitionResult
import com.huawei.hms.location.entity.activity.DetectedActivity
import com.huawei.location.base.activity.callback.ARCallback
import com.huawei.location.lite.common.plug.ProductId
import com.huawei.wisesecurity.ucs.common.exception.UcsException
import com.huawei.wisesecurity.ucs.common.log.LogUcs
import com.huawei.wisesecurity.ucs.common.utils.StringUtil
import com.vk.push.common.AppInfo
import com.vk.push.common.Logger
import com.vk.push.core.filedatastore.FileDataStore
import d2.x_2
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import l2.v_2
import m.d0_2
import m.w_2
import n.d2_2
import n.v0_2
import oh.y_2
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import coroutines.wrap.t_2

class ServiceAdapter : d2_2, w_2, v0_2, m.j_2, n0.e_2, oa.n_2, ARCallback, s4.a_2, w6.b_2, y1.p_2, z2.b_2 {

    /**
     * Only toString branches on kind (cases 6 and 8); every other method relies on the runtime
     * type of target alone.
     */
    @JvmField
    val kind: Int

    /**
     * Public and mutable, so callers may replace it after construction; it stays null when built
     * through the (kind, flag) constructor.
     */
    @JvmField
    var target: Any? = null

    /**
     * Picks a default target from kind: 17 gets an empty LinkedHashMap, 22 gets ba.a_2(23), and
     * any other value gets an o0 wrapper around this instance chosen by SDK level.
     */
    constructor(kind: Int) {
        this.kind = kind


        when (kind) {
            // The third argument true makes iteration follow access order, so a get moves that
            // entry to the end.
            17 -> target = LinkedHashMap<Any, Any?>(0, 0.75F, true)
            22 -> target = ba.a_2(23)
            else -> if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                target = o0.l_2(this)
            } else {
                target = o0.k_2(this)
            }
        }
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Fixed to kind 18. Reads a stored string keyed by the tag with prefix "agc_plugin_" and name
     * "crypto", decodes it through t6.a_2.a, and reads the bytes as UTF-8.
     */
    constructor(context: Context?, serviceTag: String?) {
        kind = 18
        val readString: String? = la.e_2.b(context, serviceTag, "agc_plugin_", "crypto")
        var kitConfig: String? = null


        // A decode failure is only logged; kitConfig stays null, which later selects mode 0.
        try {
            if (readString != null) {
                kitConfig = String(t6.a_2.a(readString), charset("utf-8"))
            }
        } catch (e: UnsupportedEncodingException) {
            Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.message)
        } catch (e: IllegalArgumentException) {
            Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.message)
        }
        // Mode 1 is used only when the decoded config is non-empty and the device runs API 26 or
        // newer. For example, a null stored string, or any config on API 24, gives mode 0.
        target =
            if (TextUtils.isEmpty(kitConfig) || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                t6.d_2(context, serviceTag, 0)
            } else {

                t6.d_2(context, serviceTag, 1)
            }
    }

    constructor(info: ContentInfo?) {
        kind = 6
        // The !! makes a null ContentInfo fail at construction rather than later in n, c, k or o.
        target = info!!
    }

    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        kind = 15
        // API 25 and above use r0.e_2; older devices go through ai.y_2, which also receives 25.
        target = if (Build.VERSION.SDK_INT >= 25) {
            r0.e_2(contentUri, description, linkUri)
        } else {
            ai.y_2(contentUri, description, linkUri, 25)
        }
    }

    constructor(storage: FileDataStore) {
        kind = 13
        target = storage
    }

    constructor(clientSdkModeRepository: oh.p_2) {
        kind = 28
        target = clientSdkModeRepository
    }

    constructor(vkpnsTopicRepository: y_2) {
        kind = 29
        target = vkpnsTopicRepository
    }

    constructor(args: ph.a_2?, listener: t_2?) {
        kind = 10
        target = args
    }

    constructor(workDatabase: WorkDatabase) {
        kind = 2
        target = workDatabase
    }

    /**
     * Leaves target null, so any casting method throws until the public field is assigned.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind

    }

    /**
     * e, a and b each resolve a base URL for a different GRS service name ("HA", "CDN", "ROOT")
     * and a and b append a fixed path.
     */
    override fun e(): String? {
       return resolveGrsUrl("HA")
    }

    override fun a(): String? {
       // The CDN path is appended with no leading slash, while the ROOT path starts with one.
       return resolveGrsUrl("CDN") + "tsms/ucscomponent/ucscomponent.jws"
    }

    override fun b(): String? {
        return resolveGrsUrl("ROOT") + "/tsms/v2/credentials"
    }

    override fun toString(): String {
        when (kind) {
            6 -> {
                return "ContentInfoCompat{" + (target as ContentInfo?) + "}"
            }
            // Here target must be a certificate array. The result is a base64 header over JSON
            // holding alg PS256, cty AndroidKS, an x5c list of encoded certificates, and a kid
            // made from the encoding of {"len":32}.
            8 -> {
                val array: Array<Certificate?>? = target as Array<Certificate?>?
                try {
                    val header = JSONObject()
                    header.put("alg", "PS256")
                    header.put("cty", "AndroidKS")
                    val chains = JSONArray()
                    // Caps the chain at three entries: a 5-certificate chain yields 3 x5c strings,
                    // and a 2-certificate chain yields 2. A null array throws here, and that
                    // exception is not among the caught ones.
                    val count = if (array!!.size <= 3) array.size else 3
                    for (i2 in 0 until count) {
                        chains.put(StringUtil.base64EncodeToString(array[i2]!!.encoded, 2))
                    }
                    header.put("x5c", chains)
                    val rootCertSign = JSONObject()
                    rootCertSign.put("len", 32)
                    header.put(
                        "kid",
                        StringUtil.base64EncodeToString(
                            rootCertSign.toString().toByteArray(StandardCharsets.UTF_8), 10
                        )
                    )
                    return StringUtil.base64EncodeToString(
                        header.toString().toByteArray(StandardCharsets.UTF_8), 10
                    )
                } catch (jsonException: JSONException) {
                    LogUcs.e(
                        "CredentialJws", "generate TAHeader exception: {0}", jsonException.message
                    )
                } catch (ucsException: UcsException) {
                    LogUcs.e(
                        "CredentialJws", "generate TAHeader exception: {0}", ucsException.message
                    )
                } catch (certificateEncodingException: CertificateEncodingException) {
                    LogUcs.e(
                        "CredentialJws",
                        "generate TAHeader exception: {0}",
                        certificateEncodingException.message
                    )
                }
                // Any caught JSON, UCS or certificate-encoding failure is logged and turned into
                // an empty string instead of an exception.
                return ""
            }
            else -> return super.toString()
        }
    }

    /**
     * When a d0_2 menu closes, its z.k().c(false) runs first; the call is then forwarded to the
     * presenter's callback e, if one is set.
     */
    override fun a(menu: m.l_2?, allMenusAreClosing: Boolean) {
        if (menu is d0_2) {
            menu.z.k().c(false)
        }
        val e: w_2? = (target as n.j_2).e
        e?.a(menu, allMenusAreClosing)
    }

    /**
     * Returns false for the presenter's own root menu c. Any other submenu must be a d0_2,
     * otherwise the cast throws, and the result comes from callback e, or false when there is
     * none.
     */
    override fun b(subMenu: m.l_2?): Boolean {
        val mMenu = (target as n.j_2).c
        if (subMenu === mMenu) {
            return false
        }
        (subMenu as d0_2).A.javaClass
        val presenter = target as n.j_2
        val e: w_2? = presenter.e
        return e != null && e.b(subMenu)
    }

    override fun i(state: Int) {}

    /**
     * The cast checks that target is a Toolbar; the item is never reported as handled.
     */
    override fun m(menu: m.l_2, item: MenuItem): Boolean {
        (target as Toolbar).javaClass
        return false
    }

    override fun h(): Array<String> {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    override fun l(position: Int, offset: Float) {}

    /**
     * Wraps the provider's raw converter object in the boundary interface through a4.a_2.c; a null
     * target throws.
     */
    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {

        return a4.a_2.c(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface?)!!.webkitToCompatConverter
        ) as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * Skips the listeners entirely when the toolbar's presenter t exists and its i() returns true.
     * The copy-on-write list iterates a snapshot, so listeners changing the list during dispatch
     * do not break the loop.
     */
    override fun f(menu: m.l_2?) {
        val presenter = (target as Toolbar).a.t
        if (presenter != null && presenter.i()) {
            return
        }
        for (listener in (target as Toolbar).Q.c as CopyOnWriteArrayList<m0_2>) {
            listener.a.s(menu)
        }
    }

    /**
     * Builds a fresh x2.i on every call from the stored context and two newly created config
     * objects.
     */
    override fun get(): Any {
        val context = (target as f.a_2).a
        val esConfig = d5.e_2(6)
        val datastoreConfig = ba.a_2(6)
        return x2.i(context as Context, esConfig, datastoreConfig)
    }

    /**
     * Installs the new listener, then calls b() on each queued entry in d in queue order, and only
     * then empties d and clears c.
     */
    fun resetListeners(listener: v_2?) {
        (target as x_2).b = listener
        val iterator = ((target as x_2).d as LinkedList<*>).iterator()
        while (iterator.hasNext()) {
            (iterator.next() as v3.h_2).b()
        }
        ((target as x_2).d as LinkedList<*>).clear()
        (target as x_2).c = null
    }

    /**
     * On first use, fills the product-id table from annotated static fields of ProductId. It then
     * instantiates the class names listed for product 102, caching each instance by class name in
     * map b.
     */
    fun loadProviders() {
        val providerIds = (target as x2.i).c as LinkedHashMap<Int, List<String>?>
        if (providerIds.isEmpty()) {
            val providerIdFields = ProductId::class.java.declaredFields
            try {
                // Scanning stops at the first field that is not an Int, has no x7.c_2 annotation,
                // or has empty paths, so later fields are never registered. Field.get ignores its
                // argument for static fields.
                for (productId in providerIdFields) {
                    val providerId = productId.getAnnotation(x7.c_2::class.java)
                    val productName = productId.name
                    if (productId.get(productName) is Int && providerId != null) {
                        val paths = providerId.paths
                        if (paths != null && !paths.isEmpty()) {
                            if (productId.get(productName) is Int) {
                                providerIds[productId.get(productName) as Int] =
                                    Arrays.asList(*paths)
                            }
                        } else {
                            break
                        }
                    } else {
                        break
                    }
                }
            } catch (exception: IllegalAccessException) {
                v7.b_2.c("PluginServiceLoader", "parserProductId")
            }
        }
        val provider: MutableList<Any?> = ArrayList()
        // Only id 102 is looked up; other registered ids are kept but unused here.
        val providerNames = providerIds[102]
        if (providerNames != null && providerNames.isNotEmpty()) {
            for (name in providerNames) {
                val castClass = (target as x2.i).a as Class<*>
                val loadedProviders = (target as x2.i).b as LinkedHashMap<String, Any?>
                var instance = loadedProviders[name]
                // A cached null counts as a miss, so a name that failed to load is retried on
                // every call.
                if (instance == null) {
                    instance = null
                    var clazz: Class<*>? = null
                    try {
                        clazz = Class.forName(name)
                    } catch (e: ClassNotFoundException) {
                        v7.b_2.c("PluginServiceLoader", "Provider $name not found")
                    }
                    // This check only logs; the cast below still runs when the class is present.
                    if (clazz != null && !castClass.isAssignableFrom(clazz)) {
                        v7.b_2.c("PluginServiceLoader", "Provider $name not a subtype")
                    }
                    if (clazz != null) {
                        try {
                            instance = castClass.cast(clazz.newInstance())
                        } catch (exception: IllegalAccessException) {
                            v7.b_2.c(
                                "PluginServiceLoader",
                                "Provider" + name + " IllegalAccessException "
                            )
                        } catch (exception: InstantiationException) {
                            v7.b_2.c(
                                "PluginServiceLoader",
                                "Provider" + name + " InstantiationException "
                            )
                        }
                    }
                    // Stores null as well when loading failed, and the next call treats that entry
                    // as a miss again.
                    loadedProviders[name] = instance
                }
                provider.add(instance)
            }
        }
        // Throws only when names were found but none of the results is an instance of the plugin
        // type, for example when every entry failed to load and is null.
        if (provider.isNotEmpty()) {
            val pluginType = (target as x2.i).a as Class<*>
            if (provider.none { pluginType.isInstance(it) }) {
                // none of the loaded providers can be used as this plugin type
                throw ClassCastException()
            }
        }
    }

    fun onResultReceived(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    override fun n(): ContentInfo {
        return (target as ContentInfo?)!!
    }

    /**
     * Stores the type of the first probable activity. If that type equals 2 and a second entry
     * exists, the second entry's type replaces it.
     */
    override fun onActivityRecognition(result: ActivityRecognitionResult?) {
        v7.b_2.f("SDMSupportManager", "onActivityRecognition")
        if (result != null && result.probableActivities != null && result.probableActivities.size > 0) {
            val detectedActivity = result.probableActivities[0] as DetectedActivity?
            if (detectedActivity != null) {
                (target as q8.b_2).a = detectedActivity.type
            }
            if ((target as q8.b_2).a == 2 && result.probableActivities.size > 1) {
                val mostlyDetectedActivity =
                    result.probableActivities[1] as DetectedActivity?
                if (detectedActivity != null) {
                    (target as q8.b_2).a = mostlyDetectedActivity!!.type
                }
            }
        }
    }

    fun findPlugin(intProductId: Int): o0.j_2? {
        return null
    }

    fun findProvider(intProductId: Int): o0.j_2? {
        return null
    }

    override fun j(position: Int) {

    }

    /**
     * Removes every pending callback on handler f, since a null token matches all. It then finds
     * the entry whose b is this menu and schedules a SaveTask 200 ms from now, tokened by the
     * menu, carrying the following entry. For example, with 3 entries and a match at index 2, next
     * is null; with no match, nothing is posted.
     */
    override fun d(menu: m.l_2?, item: m.n_2?) {
        val downloadTask = target as m.f_2
        downloadTask.f.removeCallbacksAndMessages(null)
        val arrayList = downloadTask.h
        val size = arrayList.size
        var idx: Int = -1
        for (i in 0 until size) {
            if (menu === (arrayList[i] as m.e_2).b) {
                idx = i
                break
            }
        }
        if (idx == -1) {
            return
        }
        val next =
            if (idx + 1 < arrayList.size) arrayList[idx + 1] as m.e_2 else null
        val saveTask = SaveTask(this, next, item, menu, 2);
        downloadTask.f.postAtTime(
            saveTask,
            menu,
            SystemClock.uptimeMillis() + 200
        );
    }

    /**
     * Removes only callbacks posted with this menu as token, which cancels a SaveTask scheduled by
     * d.
     */
    override fun g(menu: m.l_2?, item: MenuItem?) {
        ((this.target) as m.f_2).f.removeCallbacksAndMessages(menu)
    }

    /**
     * On success, passes result.b() to g. Otherwise, the c flag on the result chooses between e()
     * and f with result.a().
     */
    override fun onComplete(result: w6.e_2) {
        if (result.d()) {
            ((target as l2.c_2).b as x6.d_2).g(result.b())
            return
        }
        if ((result as x6.d_2).c) {
            ((target as l2.c_2).b as x6.d_2).e()
        } else {
            ((target as l2.c_2).b as x6.d_2).f(result.a())
        }
    }

    /**
     * Always overwrites the stored flag with false, even when nothing was stored. It returns true
     * only if the old flag was true and the write reported success, so a second call returns
     * false.
     */
    suspend fun refreshStoredFlag(): Boolean {
        val storedFlag = (target as FileDataStore).read() as ph.j_2?
        val wasGranted = storedFlag != null && storedFlag.a
        val updateStatus = (target as FileDataStore).write(ph.j_2(false)) as Boolean
        return wasGranted && updateStatus
    }

    override fun k(): Int {
        return (target as ContentInfo).flags
    }

    override fun o(): Int {
        return (target as ContentInfo).source
    }

    override fun c(): ClipData? {
        return (target as ContentInfo?)!!.clip

    }

    suspend fun subscribeTopic(topic: String?): Result<Any?> {
        return (target as y_2).b(topic)
    }

    /**
     * Builds an nh.d_2 from the context and logger held by the l2.l_2 target and the converted app
     * info, then returns its c() result.
     */
    suspend fun registerApp(host: AppInfo): Result<Any?> {
        val compatwrapper = nh.d_2(
            (target as l2.l_2).a as Context, dc.l_2.k(host), (target as l2.l_2).b as Logger
        )
        return compatwrapper.c()
    }

    /**
     * Looks up the given service under the fixed name "com.huawei.tsms" and logs the returned URL,
     * which may be null, before returning it.
     */
    fun resolveGrsUrl(service: String?): String? {
        val url = (target as GrsClient).synGetGrsUrl("com.huawei.tsms", service)
        LogUcs.i("InnerGrsUrlImpl", "synGetGrsUrl : {0}", url)
        return url
    }
}
