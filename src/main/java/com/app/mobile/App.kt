/*
 * Hosts the single activity that connects the Android platform to a native engine. It loads native
 * libraries on a background thread, shows a splash view until the engine installs its root view
 * through show, and forwards lifecycle, key, configuration, permission and activity-result events
 * to the external Native functions. The companion's sActivity points at the current instance, and
 * many static helpers reach the activity through it with !!, so they throw when no activity
 * exists. Activity results are routed by request code. Permission requests wait in
 * pendingPermissionRequests until a result matches them, and startActivityInternal can block a
 * caller on permissionState until onActivityResult releases it. Optional modules are reached by
 * reflection and skipped when their classes are absent.
 */
package com.app.mobile

import android.accounts.Account
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Location
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.os.PowerManager
import android.provider.MediaStore
import android.view.ActionMode
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.window.layout.WindowMetricsCalculator
import com.e1c.mobile.common.NotificationUtils
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef
import com.e1c.mobile.videocalls.VideoCalls
import device.StartApplicationTask
import sync.DeviceState
import java.io.File
import java.io.InputStream
import java.util.Locale
import kotlin.system.exitProcess

class App : ComponentActivity(), Runnable {

    /**
     * Receives NFC discovery intents from onNewIntent; while it is null, NFC intents are ignored.
     */
    @JvmField
    var nfcTagHandler: TagHandler? = null

    /**
     * Only one handler is held at a time, so setting a new one replaces the previous one.
     */
    @Keep
    fun setNfcTagHandler(tagHandler: TagHandler?) {
        nfcTagHandler = tagHandler
    }

    @Keep
    fun removeNfcTagHandler() {
        nfcTagHandler = null
    }

    override fun onNewIntent(intent: Intent) {
        // NativeFake is called as a probe. If it throws, the intent is kept as this activity's
        // intent and started again with FLAG_ACTIVITY_NEW_TASK, and none of the processing below
        // runs.
        try {
            PushNotificationService.NativeFake()
        } catch (t: Throwable) {
            this.intent = intent
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            return
        }
        super.onNewIntent(intent)
        val extras = intent.extras
        // A notification payload is recognised only when the extras carry a non-empty "text" and a
        // "local" key. title, base and data default to empty strings, and the last argument is
        // always true.
        if (extras != null) {
            val body = extras.getString("text")
            if (body != null && body.isNotEmpty()) {
                val title = extras.getString("title", "")
                val base = extras.getString("base", "")
                val data = extras.getString("data", "")
                if (extras.get("local") != null) {
                    NotificationUtils.NativeProcessNotification(
                        base,
                        body,
                        title,
                        data,
                        extras.getBoolean("local"),
                        true
                    )
                }
            }
        }
        // The video-calls module sees the intent first. The start intent is always recorded but is
        // processed immediately only when an engine content view exists; otherwise it is only
        // stored.
        processVideoCallIntent(intent)
        Starter.setStartIntent(intent)
        if (contentView != null) {
            Starter.processStartIntent(false)
        }
        // All three NFC discovery actions go to the handler the same way, with the tag and any
        // NDEF messages; other actions are ignored.
        nfcTagHandler?.let { handler ->
            when (intent.action) {
                NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                    handler.handleTag(
                        intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag?,
                        intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                    )
                }
                NfcAdapter.ACTION_TECH_DISCOVERED -> {
                    handler.handleTag(
                        intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag?,
                        intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                    )
                }
                NfcAdapter.ACTION_TAG_DISCOVERED -> {
                    handler.handleTag(
                        intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag?,
                        intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                    )
                }
            }
        }
        // The optional purchase manager is looked up by class name on every new intent; if the
        // class or method is absent, the exception is only printed.
        try {
            val clazz = Class.forName("com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl")
            clazz.getMethod("onNewIntent", *arrayOf<Class<*>>(Intent::class.java))
                .invoke(clazz, intent)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Finds the queued entry whose count equals the request code, stores or clears the answered
     * permission names in prefs.dat, reports to native and removes the entry. Codes with no queued
     * entry fall through to the superclass.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        for (entry in pendingPermissionRequests) {
            if (requestCode == entry.count) {
                val requestId = entry.timestamp
                // The request counts as granted only if at least one result came back and every
                // result is PERMISSION_GRANTED (0). The platform delivers an empty array when a
                // request is cancelled, so a cancelled request counts as denied.
                var isGranted = grantResults.isNotEmpty()
                for (result in grantResults) {
                    if (result != 0) {
                        isGranted = false
                    }
                }
                // These stored names are what requestPermissions checks when checkRemembered is
                // true; each permission is saved with its own name as both key and value.
                if (isGranted) {
                    val edit = sActivity!!.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE).edit()
                    for (permission in permissions) {
                        edit.putString(permission, permission)
                    }
                    edit.commit()
                } else {
                    val edit2 = sActivity!!.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE).edit()
                    for (permission in permissions) {
                        edit2.remove(permission)
                    }
                    edit2.commit()
                }
                // After foreground location (code 12349) is granted while
                // backgroundLocationPending is set, a second request for background location
                // follows under code 12350, and native is not told anything yet. For code 12350
                // native is told true whatever the user chose.
                if (isGranted && backgroundLocationPending && requestCode == 12349) {
                    App.requestPermissions(
                        requestId, arrayOf("android.permission.ACCESS_BACKGROUND_LOCATION"),
                        getPermissionMessage(
                            "permission_request_background_geolocation",
                            "IDS_PERMISSION_REQUEST_BACKGROUND_GEOLOCATION"
                        ), 12350, false, null
                    )
                } else if (requestCode == 12350) {
                    NativeOnPermission(requestId, true)
                } else {
                    NativeOnPermission(requestId, isGranted)
                }
                // The entry is removed inside the for loop. This works only because the method
                // returns right after; continuing the loop would throw
                // ConcurrentModificationException.
                pendingPermissionRequests.remove(entry)
                val callback = entry.consumer
                // The consumer gets the same verdict as native, except on the 12350 path.
                // backgroundLocationPending is cleared after any matched result.
                callback?.accept(isGranted)
                backgroundLocationPending = false
                return
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(i: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(i, resultCode, data)
        // The same probe as in onNewIntent. If it throws, the result is dropped before any
        // routing, including the permissionState release at the end.
        try {
            PushNotificationService.NativeFake()
        } catch (e: Throwable) {
            return
        }
        // Codes 1000 to 1099 come from openURLWithType. The offset from 1000 indexes
        // openUrlRequestIds, so code 1003 reports the request id stored in slot 3. The upper bound
        // comes from the array size, 100.
        if (i >= 1000 && i < openUrlRequestIds.size + 1000) {
            NativeSetProcessResult(openUrlRequestIds[i - 1000], resultCode)
            return
        }
        // Codes 10000 to 10099 index activityCallbackIds the same way. The result goes to native
        // with the returned intent's data string, MIME type, package, extras and clip data, or
        // with all nulls when no intent came back.
        if (i >= 10000 && i < activityCallbackIds.size + 10000) {
            if (data != null) {
                NativeOnActivityResult(
                    activityCallbackIds[i - 10000],
                    true,
                    resultCode,
                    data.dataString,
                    data.type,
                    data.`package`,
                    data.extras,
                    data.clipData
                )
                return
            }
            NativeOnActivityResult(
                activityCallbackIds[i - 10000],
                true,
                resultCode,
                null,
                null,
                null,
                null,
                null
            )
            return
        }
        // 9500 answers the all-files-access settings screen on API 30 and later. The answer is
        // read from Environment.isExternalStorageManager, not from resultCode, and the loop runs
        // over a copy so matching entries can be removed while iterating.
        if (i == 9500) {
            if (Build.VERSION.SDK_INT >= 30) {
                val requests = pendingPermissionRequests
                for (entry in ArrayList(requests)) {
                    if (i == entry.count) {
                        externalStorageGranted = Environment.isExternalStorageManager()
                        NativeOnPermission(entry.timestamp, externalStorageGranted)
                        requests.remove(entry)
                    }
                }
            }
        } else if (i == 2000) {
            // 2000 is the code startDeviceApplication uses. The result code, data string and
            // extras are stored in companion fields and read after permissionState is released
            // below.
            activityResultCode = resultCode
            if (data != null) {
                activityResultData = data.dataString
                activityResultExtras = data.extras
            }
        } else if (i == 3000) {
            // 3000 only reads BluetoothConnection.adapter and discards the value.
            BluetoothConnection.adapter
        } else if (i == 6000) {
            // The pending biometrics callback is cleared before it is invoked, so it runs at most
            // once. RESULT_OK maps to 0 and anything else to 1.
            val biometricsCallback = Biometrics.currentCallback
            Biometrics.currentCallback = null
            biometricsCallback?.onResult(if (resultCode == Activity.RESULT_OK) 0 else 1, null)
        } else if (i == 5000) {
            // 5000 forwards a login result by reflection, only when an intent came back; any
            // failure is swallowed.
            if (data != null) {
                try {
                    OAuth2LoginImpl::class.java.getMethod(
                        "onLoginResult", *arrayOf<Class<*>>(
                            Int::class.java,
                            Intent::class.java
                        )
                    ).invoke(null, resultCode, data)
                } catch (e: Throwable) {
                }
            }
        } else if (i != 7000 && i != 8000) {
            // Codes other than 7000 and 8000 end up here: 9000 stores the raw result and intent
            // for later reading, and 15002 is only logged.
            if (i == 9000) {
                lastResultCode = resultCode
                activityResultIntent = data
            } else if (i == 15002) {
                println("requestCode == 15002, resultCode = $resultCode")
            }
        } else {
            // 7000 and 8000 serve the file picker: 7000 delivers picked files and 8000 a picked
            // directory. pickerMode is reset to 0 only when something was delivered, so a
            // cancelled or empty result finishes with the mode unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (i != 7000) {
                    if (i == 8000) {
                        val dataUri = data!!.data
                        if (dataUri != null) {
                            FilePicker.NativeSetPickedDirectory(
                                FilePicker.callbackHandle,
                                dataUri.toString()
                            )
                            FilePicker.pickerMode = 0
                        }
                    }
                } else {
                    // A multiple selection arrives in clipData and a single one in data, so
                    // clipData is checked first.
                    val clipData = data!!.clipData
                    if (clipData != null) {
                        // Each URI is unwrapped from the external file provider form and
                        // normalized, which lowercases its scheme, before it is passed on as a
                        // string.
                        for (index in 0 until clipData.itemCount) {
                            FilePicker.NativeAddPickedFile(
                                FilePicker.callbackHandle,
                                ExFileProvider.unwrapIfExternal(clipData.getItemAt(index).uri)
                                    .normalizeScheme().toString()
                            )
                        }
                        FilePicker.pickerMode = 0
                    } else {
                        val dataUri = data.data
                        if (dataUri != null) {
                            FilePicker.NativeAddPickedFile(
                                FilePicker.callbackHandle,
                                ExFileProvider.unwrapIfExternal(dataUri)
                                    .normalizeScheme().toString()
                            )
                            FilePicker.pickerMode = 0
                        }
                    }
                }
            }
            // finish runs for both 7000 and 8000, whether or not the user confirmed a choice.
            FilePicker.finish(FilePicker.pickerMode)
        }
        // Another optional purchase manager may claim the result. When its handler returns true,
        // the method returns without releasing permissionState.
        try {
            val clazz = Class.forName("com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl")
            if ((clazz.getDeclaredMethod(
                    "onActivityResult",
                    *arrayOf<Class<*>>(
                        Int::class.java,
                        Intent::class.java
                    )
                )
                    .invoke(clazz, i, data)) as Boolean
            ) {
                return
            }
        } catch (e: Throwable) {
        }
        // Releases permissionState, which startActivityInternal waits on, for every request code
        // that reaches this point.
        permissionState.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge and the theme settings are applied before super.onCreate, so the window is
        // set up before any content is attached.
        enableEdgeToEdge()
        val window = window
        // On API 23 and later the app is held to the light theme. Older versions draw the
        // system-bar background themselves and use Int.MIN_VALUE, which is ARGB 0x80000000
        // (half-transparent black), as the status bar colour.
        if (Build.VERSION.SDK_INT >= 23) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Int.MIN_VALUE
        }
        if (Build.VERSION.SDK_INT >= 29) {
            androidx.activity.Api29Impl.enableNavigationBarContrastEnforcement(window)
        }
        super.onCreate(savedInstanceState)
        val intent = intent
        Starter.setStartIntent(intent)
        // orientation and locale are captured here so that onConfigurationChanged reports only
        // real changes.
        val configuration = resources.configuration
        orientation = configuration.orientation
        locale = configuration.locale
        // The first instance becomes sActivity, shows the splash and starts run on a new thread to
        // load the native libraries. A later instance takes over from the previous one: the engine
        // view moves across, lifecycle listeners are moved, and the old activity is finished.
        val app = sActivity
        if (app == null) {
            sActivity = this
            setContentView(createSplashView())
            Thread(this).start()
        } else {
            // Giving the old activity an empty View detaches the engine view from it first, since
            // a view can have only one parent.
            app.setContentView(View(app))
            contentView = app.contentView
            sActivity = this
            val view = contentView
            if (view != null) {
                setContentView(view)
                // When the engine view already exists, pending push, video-call and start intents
                // are processed at once.
                PushNotificationService.handleIntent(getIntent())
                processVideoCallIntent(getIntent())
                Starter.processStartIntent(false)
            } else {
                setContentView(createSplashView())
            }
            // Iterating a copy lets each listener be removed from the old activity's list during
            // the loop.
            for (listener in ArrayList(app.lifecycleListeners)) {
                app.removeLifecycleListener(listener)
                addLifecycleListener(listener)
            }
            app.finish()
        }
        orientationListener = AutoRotationListener(this, this)
        val contentResolver = contentResolver
        // videoObserver is registered for both the images and video URIs, and audioObserver for
        // audio.
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, videoObserver
        )
        contentResolver.registerContentObserver(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver
        )
        contentResolver.registerContentObserver(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver
        )
        // The statistics object is created once per process and built with the activity that first
        // gets here. Any failure, including an absent class, leaves it null, so a later onCreate
        // tries again.
        if (sStatisticsAppMetricaObject == null) {
            try {
                val clazz = Class.forName("com.e1c.mobile.statistics.StatisticsAppMetrica")
                sStatisticsAppMetricaObject = clazz.getDeclaredConstructor(*arrayOf<Class<*>>(Activity::class.java))
                    .newInstance(this@App)
                clazz.getMethod("start", *arrayOfNulls<Class<*>>(0)).invoke(sStatisticsAppMetricaObject)
            } catch (e: Throwable) {
            }
        }
        // The optional purchase manager's init receives the saved state on every creation; errors
        // are printed.
        try {
            val clazz2 = Class.forName("com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl")
            val method = clazz2.getMethod(
                "init", *arrayOf<Class<*>>(
                    Activity::class.java,
                    Bundle::class.java
                )
            )
            method.invoke(clazz2, this, savedInstanceState)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Without an engine view the splash is rebuilt, because createSplashView chooses its image
        // from the current window size.
        if (contentView == null) {
            setContentView(createSplashView())
        }
        // Only a change of orientation notifies listeners and recomputes the visible area. A copy
        // of visibleArea gets the new window width and height, and native is told only when it
        // differs by equals from the stored value, so a rotation that changes nothing raises no
        // event.
        if (orientation != newConfig.orientation) {
            for (listener in lifecycleListeners) {
                listener.onRotate()
            }
            orientation = newConfig.orientation
            val iceServerConfig = SafeAreaInsets(visibleArea)
            val rect = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds
            iceServerConfig.width = rect.width()
            iceServerConfig.height = rect.height()
            if (visibleArea != iceServerConfig) {
                visibleArea = iceServerConfig
                NativeOnDesktopVisibleAreaChanged(
                    iceServerConfig.width, iceServerConfig.height, iceServerConfig.left, iceServerConfig.top,
                    iceServerConfig.right, iceServerConfig.bottom, iceServerConfig.imeInset
                )
            }
        }
        val locale = this.locale
        // A change is reported only when a locale was captured in onCreate; the new locale then
        // becomes the reference for the next change.
        if (locale != null && locale != newConfig.locale) {
            this.locale = newConfig.locale
            NativeOnLocaleChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        for (listener in lifecycleListeners) {
            listener.onStart()
        }
        orientationListener?.enable()
        started = true
        // The download manager is fetched on every start and is used by downloadFileWithUrl.
        downloadManager = sActivity!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        if (contentView != null) {
            NativeApplicationStateChanged(true)
        }
    }

    override fun onResume() {
        super.onResume()
        for (listener in lifecycleListeners) {
            listener.onResume()
        }
    }

    override fun onPause() {
        // Listeners hear about the pause before super.onPause, and in onStop before super.onStop.
        for (listener in lifecycleListeners) {
            listener.onPause()
        }
        super.onPause()
    }

    override fun onStop() {
        // The rotation listener is active only between onStart and onStop.
        orientationListener?.disable()
        for (listener in lifecycleListeners) {
            listener.onStop()
        }
        started = false
        if (contentView != null) {
            NativeApplicationStateChanged(false)
        }
        super.onStop()
    }

    override fun onDestroy() {
        orientationListener?.disable()
        orientationListener = null
        contentResolver.unregisterContentObserver(imagesObserver)
        contentResolver.unregisterContentObserver(videoObserver)
        contentResolver.unregisterContentObserver(audioObserver)
        // Process-wide teardown runs only when this instance is still sActivity, so an instance
        // already replaced in onCreate skips it.
        if (sActivity === this) {
            for (listener in lifecycleListeners) {
                listener.onDestroy()
            }
            if (contentView != null) {
                NativeApplicationDestroy()
            }
            // Telephony receivers are unregistered from last to first.
            val vector = TelephonyToolsImpl.instances
            for (index in vector.size - 1 downTo 0) {
                (vector[index] as TelephonyToolsImpl).unregisterReceivers()
            }
            CryptoStore.keyStore = null
            HTTPConnectionImpl.connectionCache.clear()
            // The download receiver is registered when the first download id is added, so it is
            // unregistered only when downloadIds is not empty.
            if (downloadIds.isNotEmpty()) {
                sActivity?.unregisterReceiver(downloadReceiver)
            }
            sActivity = null
        }
        super.onDestroy()
        // With no current activity left, the whole process exits after super.onDestroy, so a new
        // launch starts with fresh static state and reloads the native libraries.
        if (sActivity == null) {
            try {
                exitProcess(0)
            } catch (e: Throwable) {
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Any open action mode is finished before the window goes away.
        finishActionMode()
        super.onDetachedFromWindow()
    }

    override fun onLowMemory() {
        NativeOnLowMemory()
        super.onLowMemory()
    }

    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        // Native receives only key events the view hierarchy left unhandled. A handled ACTION_DOWN
        // sets keyHandled, so its matching ACTION_UP is also held back, and the flag resets then.
        // Other actions, such as ACTION_MULTIPLE, are never forwarded. Example: a text field
        // consumes Enter's DOWN, so neither DOWN nor UP reaches native, while an unhandled DOWN
        // and UP both do.
        val action = keyEvent.action
        var dispatchKeyEvent = super.dispatchKeyEvent(keyEvent)
        // Events carrying this flag are not forwarded to the native side.
        if ((keyEvent.flags and KeyEvent.FLAG_START_TRACKING) != 0) {
            return dispatchKeyEvent
        }
        if (action == KeyEvent.ACTION_DOWN) {
            keyHandled = dispatchKeyEvent
        } else if (action == KeyEvent.ACTION_UP) {
            if (keyHandled) {
                keyHandled = false
                dispatchKeyEvent = true
            }
        } else {
            dispatchKeyEvent = true
        }
        if (!dispatchKeyEvent) {
            try {
                NativeOnKeyEvent(
                    keyEvent.action, keyEvent.keyCode, keyEvent.metaState, keyEvent.unicodeChar
                )
            } catch (e: Throwable) {
            }
        }
        return dispatchKeyEvent
    }

    override fun onBackPressed() {
        // Back first closes an open action mode; native handles it only when there is none and an
        // engine view exists. super is never called, so back never finishes the activity here.
        if (!finishActionMode() && contentView != null) {
            NativeOnBack()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        actionMode?.onWindowFocusChanged(hasFocus)
    }

    /**
     * Builds the launch screen from an asset that Utils.chooseSplash picks for the current window
     * size. The view is padded by the system-bar insets, which are NONE before the decor view is
     * attached. If the asset fails to load, the bitmap stays null and the view is still returned.
     * With no asset path, a white-on-black text view is used instead.
     */
    fun createSplashView(): View {
        val rootInsets = ViewCompat.getRootWindowInsets(window.decorView)
        val insets = if (rootInsets != null) {
            rootInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        } else {
            Insets.NONE
        }
        val rect = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds
        val width = rect.width()
        val height = rect.height()
        val left = insets.left
        val bottom = insets.bottom
        val right = insets.right
        val top = insets.top
        val logoPath = Utils.chooseSplash(width, height)
        if (logoPath != null) {
            val uiView = UIView.create(0L) as UIView
            var inputStream: InputStream? = null
            var bitmap: Bitmap? = null
            try {
                inputStream = assets.open(logoPath)
                bitmap = BitmapFactory.decodeStream(inputStream)
            } catch (e: Exception) {
            } finally {
                Utils.closeQuietly(inputStream)
            }
            uiView.setContentImage(bitmap)
            uiView.contentMode = 13
            uiView.setPadding(left, top, right, bottom)
            return uiView
        }
        return TextView(this@App).apply {
            text = "There is no logo image."
            setBackgroundColor(Color.BLACK)
            setTextColor(Color.WHITE)
            setPadding(left, top, right, bottom)
        }
    }

    /**
     * Runs on the thread started by onCreate. The C++ runtime and starter libraries load first,
     * and NativeLoadLibs decides whether to go on. The engine library must load, while the other
     * libraries go through loadLibrarySafely. Any failure, or NativeLoadLibs returning false,
     * posts MultiTaskRunnable(1) instead of starting up.
     */
    override fun run() {
        try {
            Thread.sleep(100L)
        } catch (e: InterruptedException) {
        }
        try {
            System.loadLibrary("c++_shared")
            System.loadLibrary("starter")
            if (NativeLoadLibs()) {
                System.loadLibrary("1cem")
                loadLibrarySafely("mmui")
                loadLibrarySafely("stts")
                loadLibrarySafely("ads")
                loadLibrarySafely("inappbilling")
                loadLibrarySafely("uitest")
                loadLibrarySafely("nfc")
                loadLibrarySafely("recogn")
                loadLibrarySafely("speechtotext")
                // The UI task is posted while this thread holds the lock. The task therefore
                // cannot synchronize on the lock, and so cannot notify, until wait has released
                // it, and the notify cannot be lost.
                val lock = Object()
                synchronized(lock) {
                    runOnUiThread(AppStartupTask(this, lock))
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                    }
                }
            } else {
                runOnUiThread(MultiTaskRunnable(1, this))
            }
        } catch (e: Throwable) {
            runOnUiThread(MultiTaskRunnable(1, this))
        }
    }

    /**
     * Only UnsatisfiedLinkError is ignored, so a missing optional library is skipped while other
     * errors reach run's catch.
     */
    fun loadLibrarySafely(lib: String) {
        try {
            System.loadLibrary(lib)
        } catch (e: UnsatisfiedLinkError) {
        }
    }

    /**
     * Set when the view hierarchy consumed an ACTION_DOWN, so dispatchKeyEvent also holds back the
     * matching ACTION_UP.
     */
    @JvmField
    var keyHandled = false

    /**
     * Ring buffer of native request ids for openURLWithType: slot i is launched with request code
     * 1000 + i and read back in onActivityResult. After 100 launches the slots are reused, so a
     * result arriving after its slot was overwritten is reported under the newer id.
     */
    @JvmField
    val openUrlRequestIds = LongArray(100)

    /**
     * Next free slot in openUrlRequestIds; it wraps to 0 after 99.
     */
    @JvmField
    var activityResultIndex = 0

    /**
     * Native callback ids read back in onActivityResult for request codes 10000 + slot.
     */
    @JvmField
    val activityCallbackIds = LongArray(100)

    @JvmField
    var unusedIndex = 0

    @JvmField
    var pendingRestart = false

    /**
     * Both launchers are registered in field initializers, which run during construction, before
     * the activity reaches STARTED as registerForActivityResult requires.
     */
    @JvmField
    val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { result ->
        onVisualPickerUris(result as List<Uri>?)
    }

    @JvmField
    val mediaPickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { result ->
        onVisualPickerUri(result as Uri?)
    }

    /**
     * Last seen configuration orientation, so onRotate fires only on a real change.
     */
    @JvmField
    var orientation = 0

    @JvmField
    var locale: Locale? = null

    /**
     * Action mode started by startActionModeFor, or null. While it is set, back closes it instead
     * of reaching native.
     */
    @JvmField
    var actionMode: PositionTracker? = null

    @JvmField
    var actionModeView: View? = null

    /**
     * Registered on actionModeView's tree observer while a mode is shown, and removed by
     * cleanupActionMode.
     */
    @JvmField
    var preDrawListener: CallActionType? = null

    @JvmField
    var popupController: MenuPopupController? = null

    /**
     * Last visible area sent to native; onConfigurationChanged compares against it to suppress
     * duplicate reports.
     */
    @JvmField
    var visibleArea = SafeAreaInsets()

    /**
     * Replaces any current action mode with a floating one for view. The old mode is finished and
     * its toolbar and listener are removed first. The wrapped callback's onCreateActionMode
     * decides whether the mode is shown; if it declines, null is returned. If it accepts, a
     * MenuPopupController and a WindowLayoutController are attached to the mode, the menu is
     * invalidated, and the window callback is told that the mode started.
     */
    fun startActionModeFor(view: View, callback: ActionMode.Callback): PositionTracker? {
        val callbackWrapper = ActionModeCallbackWrapper(this, callback)
        val window = window
        var startedMode: PositionTracker? = null
        // isDestroyed is read before anything changes and is used below to skip notifying the
        // window callback of a destroyed activity.
        val isDestroyed = this.isDestroyed
        val currentMode = this.actionMode
        currentMode?.finish()
        cleanupActionMode()
        val actionModeImpl = PositionTracker(this, callbackWrapper, view)
        actionModeView = view
        preDrawListener = CallActionType(actionModeImpl)
        val menu = actionModeImpl.menuBuilder
        if (callbackWrapper.callback.onCreateActionMode(actionModeImpl, menu)) {
            this.actionMode = actionModeImpl
            val toolbar = MenuPopupController(this, window, contentView)
            this.popupController = toolbar
            val mode = this.actionMode!!
            toolbar.menu = mode.menuBuilder
            toolbar.itemClickListener = MenuItemClickListener2(mode)
            mode.floatingToolbar = toolbar
            val overlayHelper = WindowLayoutController(toolbar)
            mode.layoutController = overlayHelper
            overlayHelper.suppressed = false
            overlayHelper.layoutChanged = false
            overlayHelper.animating = false
            overlayHelper.enabled = true
            overlayHelper.attached = true
            mode.invalidate()
            // The pre-draw listener is added only for an accepted mode, after its toolbar exists.
            actionModeView!!.viewTreeObserver.addOnPreDrawListener(preDrawListener)
            startedMode = actionModeImpl
        }
        if (startedMode != null && window.callback != null && !isDestroyed) {
            try {
                // A window callback that does not implement onActionModeStarted throws
                // AbstractMethodError, which is ignored.
                window.callback.onActionModeStarted(startedMode)
            } catch (e: AbstractMethodError) {
            }
        }
        return startedMode
    }

    /**
     * Returns whether a mode was open, which onBackPressed uses to decide whether back was
     * consumed.
     */
    fun finishActionMode(): Boolean {
        val currentMode = actionMode
        if (currentMode == null) {
            return false
        }
        currentMode.finish()
        actionMode = null
        return true
    }

    /**
     * Detaches the floating toolbar. Its layout-change listener is removed from the decor view
     * and, unless it is already dismissed, the popup is marked dismissed, its hide animation is
     * cancelled, its dismiss animation is started and its touch region is emptied. Both references
     * are then nulled, so a repeated call does nothing.
     */
    fun cleanupActionMode() {
        val toolbar = popupController
        if (toolbar != null) {
            toolbar.window.decorView.removeOnLayoutChangeListener(toolbar.dismissHandler)
            val popup = toolbar.popupView
            if (!popup.dismissed) {
                popup.hidden = false
                popup.dismissed = true
                popup.hideAnimation.cancel()
                popup.dismissAnimation.start()
                popup.touchRegion.setEmpty()
            }
            popupController = null
        }
        val view = actionModeView
        if (view != null) {
            if (preDrawListener != null) {
                view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                preDrawListener = null
            }
            actionModeView = null
        }
    }

    /**
     * The lifecycle callbacks iterate this list directly, so a listener that adds or removes
     * listeners from inside a callback causes ConcurrentModificationException. onCreate moves the
     * listeners to a new instance using a copy.
     */
    @JvmField
    val lifecycleListeners = ArrayList<LifecycleListener>()

    fun addLifecycleListener(listener: LifecycleListener) {
        lifecycleListeners.add(listener)
    }

    fun removeLifecycleListener(listener: LifecycleListener) {
        lifecycleListeners.remove(listener)
    }

    @JvmField
    var orientationListener: AutoRotationListener? = null

    /**
     * Engine root view set by show. While it is null only the splash is shown, and several
     * callbacks skip their native calls.
     */
    @JvmField
    var contentView: ViewGroup? = null

    /**
     * True between onStart and onStop; isActive returns it and show passes it to native.
     */
    @JvmField
    var started = false

    @Keep
    fun isActive(): Boolean {
        return started
    }

    /**
     * Handler() binds to the looper of the constructing thread, so these observers deliver on the
     * main thread.
     */
    @JvmField
    val imagesObserver = RotationSettingObserver(this, Handler(), 0)

    @JvmField
    val videoObserver = RotationSettingObserver(this, Handler(), 1)

    @JvmField
    val audioObserver = RotationSettingObserver(this, Handler(), 2)

    companion object {

        @JvmField
        var lastActivityTime: Long = 0

        @JvmField
        var screenOrientation = -1

        // Posts AppActionRunnable(0) to the UI thread; nothing happens when no activity exists.
        @JvmStatic
        @Keep
        fun exit() {
            if (sActivity != null) {
                sActivity!!.runOnUiThread(AppActionRunnable(0))
            }
        }

        // The external functions below are bound to the native libraries loaded in run; calling
        // one before its library is loaded throws UnsatisfiedLinkError.
        @JvmStatic
        external fun NativeAppInit(workingDir: String)

        @JvmStatic
        external fun NativeAppTerm()

        @JvmStatic
        external fun NativeLoadLibs(): Boolean

        @JvmStatic
        external fun NativeUnLoadLibs()

        @JvmStatic
        external fun NativeOnLowMemory()

        @JvmStatic
        external fun NativeOnKeyEvent(
            action: Int,
            keyCode: Int,
            metaState: Int,
            unicodeChar: Int
        )

        @JvmStatic
        external fun NativeOnBack()

        @JvmStatic
        external fun NativeOnOrientationChanged(orientation: Int)

        @JvmStatic
        external fun NativeOnLocaleChanged()

        @JvmStatic
        external fun NativeOnDesktopVisibleAreaChanged(
            width: Int,
            height: Int, left: Int, top: Int, right: Int, bottom: Int, imeHeight: Int
        )

        @JvmStatic
        external fun NativeOnProximityStateChanged(state: Boolean)

        @JvmStatic
        external fun NativeOnPermission(requestId: Long, result: Boolean)

        @JvmStatic
        external fun NativeOnActivityResult(
            requestId: Long,
            status: Boolean,
            result: Int,
            url: String?,
            type: String?,
            packageName: String?,
            extras: Bundle?,
            clipData: ClipData?
        )

        @JvmStatic
        external fun NativeSetProcessResult(requestId: Long, result: Int)

        @JvmStatic
        private external fun NativeDownloadTaskComplete(downloadId: Long)

        @JvmStatic
        private external fun NativeOnMultimediaContentChanged(type: Int)

        @JvmStatic
        private external fun NativeApplicationDestroy()

        @JvmStatic
        private external fun NativeApplicationStateChanged(state: Boolean)

        @JvmStatic
        private external fun NativeVisualPickerAddPickedFile(
            requestId: Long,
            filePath: String
        )

        @JvmStatic
        private external fun NativeVisualPickerOnClose(requestId: Long, success: Int)

        // Results written by onActivityResult for request code 2000 and read by
        // startDeviceApplication and the getters below. They are single static slots, so only one
        // such request can be outstanding at a time.
        @JvmField
        var activityResultCode = 0

        @JvmField
        var activityResultData: String? = null

        @JvmField
        var activityResultExtras: Bundle? = null

        // Written for request code 9000.
        @JvmField
        var lastResultCode = 0

        @JvmField
        var activityResultIntent: Intent? = null

        // Current activity. onCreate replaces it, and onDestroy clears it only in the instance it
        // still points to.
        @JvmField
        @SuppressLint("StaticFieldLeak")
        @Keep
        var sActivity: App? = null

        @JvmField
        @Keep
        var sStatisticsAppMetricaObject: Any? = null

        // Native id of the last picker request. Only one is tracked, so a second call before the
        // first returns overwrites it.
        @JvmField
        var visualPickerRequestId: Long = 0

        // Blocks the caller of startActivityInternal until onActivityResult releases it.
        @JvmField
        val permissionState = DeviceState(0)

        /** Request code of the all-files access rationale (answered in onActivityResult). */
        @JvmField
        var sPermissionRequestCode = 9500

        // Queued permission requests. onRequestPermissionsResult compares each entry's count with
        // the request code and reports its timestamp as the request id; for 9500, onActivityResult
        // does the same. Among entries with equal codes, the first added matches first.
        @JvmField
        val pendingPermissionRequests = ArrayList<FrameSource>()

        // Starts true, so on API 30 and later the first requestExternalStoragePermission shows the
        // settings prompt. After a refusal recorded in onActivityResult, later requests report
        // false without prompting until all-files access is granted.
        @JvmField
        var externalStorageGranted = true

        // API 33 split storage reads into per-media permissions, so audio access asks for
        // READ_MEDIA_AUDIO there.
        @JvmField
        val audioPermissions: Array<String> =
            if (Build.VERSION.SDK_INT >= 33) arrayOf("android.permission.READ_MEDIA_AUDIO") else
                arrayOf("android.permission.READ_EXTERNAL_STORAGE")

        @JvmField
        val externalStoragePermissions =
            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

        // The method is invoked with a null receiver, so processAnswerIntent has to be static; any
        // failure only prints a stack trace.
        @JvmStatic
        fun processVideoCallIntent(intent: Intent) {
            try {
                val cls: Class<*> = VideoCalls::class.java
                cls.getDeclaredMethod("processAnswerIntent", Intent::class.java)
                    .invoke(null, intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Set in onStart. If it is still null, the !! in downloadFileWithUrl fails inside its try
        // and the call returns 0.
        @JvmField
        var downloadManager: DownloadManager? = null

        // Ids of queued downloads. The list is also the lock for downloadFileWithUrl, and whether
        // it is empty decides if downloadReceiver is registered.
        @JvmField
        val downloadIds = ArrayList<Long>()

        @JvmField
        val downloadReceiver = ConnectionFactory(2)

        // Cached fraction level/scale, refreshed at most every 30 seconds by isLowBattery.
        @JvmField
        var batteryLevel = 0f

        @JvmField
        var lastBatteryCheckTime: Long = 0

        // The three proximity fields are set only between makeProximitySensorActive(true) and
        // makeProximitySensorActive(false).
        @JvmField
        var proximityWakeLock: PowerManager.WakeLock? = null

        @JvmField
        var proximitySensor: Sensor? = null

        @JvmField
        var proximityListener: ProximitySensorListener? = null

        // Set when background location has to wait for a foreground grant on API 30 and later;
        // onRequestPermissionsResult clears it after any matched result.
        @JvmField
        var backgroundLocationPending = false

        // Intent and request code stored for the UI-thread task that startActivityInternal posts.
        @JvmField
        var startIntent: Intent? = null

        @JvmField
        var startRequestCode: Int = 0

        // Set when a direct start finds no activity; its negation is startActivityInternal's
        // return value.
        @JvmField
        var activityNotFound: Boolean = false

        // With checkActivity, the start is handed to the UI thread and the calling thread blocks
        // until permissionState is released, normally in onActivityResult. It must not be called
        // that way on the UI thread, which would block the thread that has to run the task.
        // Without checkActivity, the start is direct and activityResultCode becomes 1 on success.
        @JvmStatic
        fun startActivityInternal(
            intent: Intent,
            checkActivity: Boolean,
            requestCode: Int
        ): Boolean {
            activityNotFound = false
            if (checkActivity) {
                startIntent = intent
                startRequestCode = requestCode
                synchronized(permissionState) {
                    permissionState.waiting = true
                }
                sActivity!!.runOnUiThread(AppActionRunnable(1))
                permissionState.waitForRelease()
            } else {
                try {
                    sActivity!!.startActivity(intent)
                    activityResultCode = 1
                } catch (e: ActivityNotFoundException) {
                    println("Activity not found: $intent")
                    activityNotFound = true
                }
            }
            return !activityNotFound
        }

        // The root is made focusable so that it can take the focus the view gives up. Returns
        // false, changing nothing, when there is no activity or engine view.
        @JvmStatic
        fun clearViewFocus(view: View): Boolean {
            val app = sActivity
            if (app != null) {
                val root = app.contentView
                if (root != null) {
                    root.setFocusableInTouchMode(true)
                    root.setFocusable(true)
                    // Descendants are blocked so that focus does not move to another child while clearing.
                    val descendantFocusability = root.descendantFocusability
                    root.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    view.clearFocus()
                    root.descendantFocusability = descendantFocusability
                    return true
                }
            }
            return false
        }

        // Draws the engine view into a new ARGB_8888 bitmap of its current size. Returns null when
        // there is no engine view or it has not been laid out yet, since a zero width or height is
        // rejected.
        @JvmStatic
        @Keep
        fun createSnapshot(): Bitmap? {
            val app = sActivity
            if (app != null) {
                val root: View? = app.contentView
                if (root != null) {
                    if (root.width > 0 && root.height > 0) {
                        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                        root.draw(Canvas(bitmap))
                        return bitmap
                    }
                }
            }
            return null
        }

        // Cache for getDeviceOrientation; -1 means not computed yet.
        @JvmField
        var deviceOrientation: Int = -1

        @JvmStatic
        @Keep
        fun getElementsKeys(bundle: Bundle): Array<String?> {
            // Keys come out in the bundle's key-set order, which is not guaranteed to be stable.
            val keySet = bundle.keySet()
            val keys: Array<String?> = keySet.toTypedArray()
            return keys
        }

        @JvmStatic
        @Keep
        fun getElementValue(bundle: Bundle, key: String): Any? {
            return bundle.get(key)
        }

        // Maps a bundle value to a type code by its exact runtime class: boxed primitives 0-7,
        // String 8, Bundle 9, Uri 10, platform parcelables 11-14, primitive arrays 20-27, String
        // array 28, Parcelable arrays by their first element 29-33, the NDEF record array 34, and
        // ArrayList by its first item 40-45. Anything else gives -1. Uri alone is tested with is,
        // because Uri instances always belong to one of its subclasses.
        @JvmStatic
        @Keep
        fun getElementTypeCode(obj: Any): Int {
            val cls: Class<*> = obj.javaClass
            val elementTypeCode = -1
            if (cls == Byte::class.javaObjectType) {
                return 0
            }
            if (cls == Char::class.javaObjectType) {
                return 1
            }
            if (cls == Double::class.javaObjectType) {
                return 2
            }
            if (cls == Float::class.javaObjectType) {
                return 3
            }
            if (cls == Int::class.javaObjectType) {
                return 4
            }
            if (cls == Long::class.javaObjectType) {
                return 5
            }
            if (cls == Short::class.javaObjectType) {
                return 6
            }
            if (cls == Boolean::class.javaObjectType) {
                return 7
            }
            if (cls == String::class.java) {
                return 8
            }
            if (cls == Bundle::class.java) {
                return 9
            }
            if (obj is Uri) {
                return 10
            }
            if (cls == Bitmap::class.java) {
                return 11
            }
            if (cls == Account::class.java) {
                return 12
            }
            if (cls == Address::class.java) {
                return 13
            }
            if (cls == Location::class.java) {
                return 14
            }
            if (cls == ByteArray::class.java) {
                return 20
            }
            if (cls == CharArray::class.java) {
                return 21
            }
            if (cls == DoubleArray::class.java) {
                return 22
            }
            if (cls == FloatArray::class.java) {
                return 23
            }
            if (cls == IntArray::class.java) {
                return 24
            }
            if (cls == LongArray::class.java) {
                return 25
            }
            if (cls == ShortArray::class.java) {
                return 26
            }
            if (cls == BooleanArray::class.java) {
                return 27
            }
            if (cls == Array<String>::class.java) {
                return 28
            }
            // Only a plain Parcelable[] matches here. A typed array such as Uri[] has a different
            // class and falls through to -1, as does an empty array.
            if (cls == Array<Parcelable>::class.java) {
                val parcelables = obj as Array<*>
                if (parcelables.isNotEmpty()) {
                    val first = parcelables[0]
                    if (first is Uri) {
                        return 29
                    }
                    if (first is Bitmap) {
                        return 30
                    }
                    if (first is Account) {
                        return 31
                    }
                    if (first is Address) {
                        return 32
                    }
                    if (first is Location) {
                        return 33
                    }
                }
            }
            if (cls == Array<InternalRecordNdef>::class.java) {
                return 34
            }
            // A mixed list is classified by its first item only; an empty list or a null first
            // item gives -1. Example: an ArrayList whose first item is a String gives 40.
            if ((obj is ArrayList<*>)) {
                val firstItem = obj.firstOrNull()
                return when (firstItem) {
                    is String -> {
                        40
                    }
                    is Uri -> {
                        41
                    }
                    is Bitmap -> {
                        42
                    }
                    is Account -> {
                        43
                    }
                    is Address -> {
                        44
                    }
                    is Location -> {
                        45
                    }
                    else -> {
                        elementTypeCode
                    }
                }
            }
            return elementTypeCode
        }

        @JvmStatic
        @Keep
        fun getDeviceOrientation(): Int {
            // The value is computed once from the display rotation and then cached until the field
            // is set back to -1.
            if (deviceOrientation == -1) {
                deviceOrientation = Utils.rotationToOrientation(
                    sActivity!!.windowManager.defaultDisplay.rotation
                )
            }
            return deviceOrientation
        }

        @JvmStatic
        @Keep
        fun getActivityResultData(): String? {
            return activityResultData
        }

        @JvmStatic
        @Keep
        fun getActivityResultExtrasData(): Bundle? {
            return activityResultExtras
        }

        // Passing true asks for dark status-bar icons suited to a light background. Below API 23,
        // or without an activity, nothing happens.
        @JvmStatic
        @Keep
        fun setStatusBarStyle(lightStatusBar: Boolean) {
            if (sActivity != null && Build.VERSION.SDK_INT >= 23) {
                val window = sActivity!!.window
                sActivity!!.window.decorView
                // WindowInsetsControllerCompat picks the implementation for the SDK level itself.
                val controller = WindowInsetsControllerCompat(window, window.decorView)
                controller.isAppearanceLightStatusBars = lightStatusBar
            }
        }

        @JvmStatic
        @Keep
        fun showImageAndVideoPicker(requestId: Long, multiple: Boolean) {
            // The id is stored before launching because the launcher callbacks carry no request id
            // and read it from this field.
            visualPickerRequestId = requestId
            // The multiple picker's contract caps the selection at MediaStore.getPickImagesMaxLimit() by default.
            val request = PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                .build()
            if (multiple) {
                sActivity!!.imagePickerLauncher.launch(request)
            } else {
                sActivity!!.mediaPickerLauncher.launch(request)
            }
        }

        @JvmStatic
        fun onVisualPickerUris(list: List<Uri>?) {
            // Every selected URI is reported before the request is closed with 0. A null or empty
            // list, which a cancelled picker returns, closes it with 1 and adds nothing.
            if (list != null && list.isNotEmpty()) {
                for (uri in list) {
                    val filePath = ExFileProvider.unwrapIfExternal(uri).normalizeScheme().toString()
                    NativeVisualPickerAddPickedFile(visualPickerRequestId, filePath)
                }
                NativeVisualPickerOnClose(visualPickerRequestId, 0)
                return
            }
            NativeVisualPickerOnClose(visualPickerRequestId, 1)
        }

        @JvmStatic
        fun onVisualPickerUri(uri: Uri?) {
            if (uri != null) {
                val filePath = ExFileProvider.unwrapIfExternal(uri).normalizeScheme().toString()
                NativeVisualPickerAddPickedFile(visualPickerRequestId, filePath)
                NativeVisualPickerOnClose(visualPickerRequestId, 0)
                return
            }
            NativeVisualPickerOnClose(visualPickerRequestId, 1)
        }

        @JvmStatic
        @Keep
        fun setInterfaceOrientation(orientation: Int) {
            // The orientation is passed straight to requestedOrientation; the support check only
            // requires that an activity exists.
            if (isInterfaceOrientationSupported(orientation)) {
                sActivity?.requestedOrientation = orientation
            }
        }

        @JvmStatic
        @Keep
        fun isInterfaceOrientationSupported(orientation: Int): Boolean {
            return sActivity != null
        }

        @JvmStatic
        @Keep
        fun getLastScreenshotLocation(): String {
            val separator = File.separator
            // Looks for the newest file in DCIM/Screenshots first and falls back to
            // Pictures/Screenshots only when that gives an empty string.
            val latestFile = getLatestFile(
                File(
                    StringBuilder().append(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
                    ).append(separator).append("Screenshots").toString()
                )
            )
            if (latestFile.isNotEmpty()) {
                return latestFile
            }
            return getLatestFile(
                File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ).absolutePath + separator + "Screenshots"
                )
            )
        }

        // Returns the absolute path of the entry with the greatest lastModified, keeping the
        // earlier one on a tie; subdirectories count as entries too. Returns an empty string when
        // the path is missing, is not a listable directory (listFiles gives null) or is empty.
        @JvmStatic
        fun getLatestFile(file: File): String {
            if (!file.exists()) {
                return ""
            }
            val listFiles = file.listFiles()
            if (listFiles != null) {
                if (listFiles.isEmpty()) {
                    return ""
                }
                var latest = listFiles[0]
                for (i in 1 until listFiles.size) {
                    if (latest.lastModified() < listFiles[i].lastModified()) {
                        latest = listFiles[i]
                    }
                }
                return latest.absolutePath
            }
            return ""
        }

        @JvmStatic
        @Keep
        fun isHardKeyboardConnected(): Boolean {
            // Any keyboard type other than undefined or none counts, including a 12-key keypad.
            // This reflects the configuration, not whether the keyboard is currently exposed.
            return when (sActivity!!.resources.configuration.keyboard) {
                Configuration.KEYBOARD_UNDEFINED, Configuration.KEYBOARD_NOKEYS -> false
                else -> true
            }
        }

        // Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, which
        // returns the last value without subscribing. Readings are cached for 30 seconds and the
        // threshold is 0.11: level 10 of scale 100 gives 0.10 and true, while level 12 gives 0.12
        // and false. Before any successful read, batteryLevel is 0, so the result is true.
        @JvmStatic
        @Keep
        fun isLowBattery(): Boolean {
            val currentTimeMillis = System.currentTimeMillis()
            if (sActivity != null && (lastBatteryCheckTime == 0L || currentTimeMillis - lastBatteryCheckTime >= 30000)) {
                val batteryIntent =
                    sActivity!!.registerReceiver(
                        null as BroadcastReceiver?,
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                    )
                if (batteryIntent != null) {
                    val level = batteryIntent.getIntExtra("level", -1)
                    val scale = batteryIntent.getIntExtra("scale", -1)
                    if (level >= 0 && scale >= 0) {
                        batteryLevel = level.toFloat() / scale.toFloat()
                        lastBatteryCheckTime = currentTimeMillis
                    }
                }
            }
            return batteryLevel <= 0.11f
        }

        @JvmStatic
        @Keep
        fun keepScreenOn(keepOn: Boolean) {
            // FLAG_KEEP_SCREEN_ON holds the screen on only while this window is visible.
            if (keepOn) {
                sActivity!!.window
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                sActivity!!.window
                    .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Activating registers a listener on the default proximity sensor and acquires a
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK, which switches the screen off while something is near;
        // without such a sensor nothing happens. Calls should alternate between true and false,
        // since a second true overwrites the stored listener and lock.
        @SuppressLint("WakelockTimeout")
        @JvmStatic
        @Keep
        fun makeProximitySensorActive(active: Boolean) {
            if (active) {
                val sensorManager =
                    sActivity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                val defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
                proximitySensor = defaultSensor
                if (defaultSensor != null) {
                    val proximitySensorListener = ProximitySensorListener()
                    proximityListener = proximitySensorListener
                    sensorManager.registerListener(proximitySensorListener, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL)
                    val newWakeLock =
                        (sActivity!!.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                            "ProximityWakeLock:"
                        )
                    proximityWakeLock = newWakeLock
                    if (!newWakeLock!!.isHeld) {
                        proximityWakeLock!!.acquire()
                        return
                    }
                    return
                }
                return
            }
            // Deactivation does anything only when a sensor was stored by an earlier activation.
            if (proximitySensor != null) {
                (sActivity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(
                    proximityListener, proximitySensor
                )
                if (proximityWakeLock != null && proximityWakeLock!!.isHeld) {
                    proximityWakeLock!!.release()
                }
                proximitySensor = null
                proximityWakeLock = null
                proximityListener = null
            }
        }

        @JvmStatic
        @Keep
        fun openSystemSetting(setting: Int) {
            // Only setting 0 is handled; other values do nothing. The package is passed under the
            // older app_package and app_uid extras and under the platform's EXTRA_APP_PACKAGE key,
            // so settings screens reading either form find it.
            if (setting == 0) {
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", sActivity!!.packageName)
                intent.putExtra("app_uid", sActivity!!.applicationInfo.uid)
                intent.putExtra("android.provider.extra.APP_PACKAGE", sActivity!!.packageName)
                sActivity!!.startActivity(intent)
            }
        }

        // Returns true only when every permission is already held and no prompt is needed; then
        // nothing is queued and NativeOnPermission is not called. False means a request was queued
        // and the outcome arrives later. Below API 23 permissions are granted at install, so it
        // returns true at once.
        @JvmStatic
        fun requestPermissions(
            requestId: Long,
            permissions: Array<String>,
            message: String?,
            requestCode: Int,
            checkRemembered: Boolean,
            consumer: DefaultChannelSpec?
        ): Boolean {
            var isGranted = true
            if (Build.VERSION.SDK_INT < 23) {
                return true
            }
            var isRationale = false
            for (permission in permissions) {
                if (sActivity!!.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false
                    if (sActivity!!.shouldShowRequestPermissionRationale(permission)) {
                        isRationale = true
                    }
                }
            }
            val requests = pendingPermissionRequests
            // With checkRemembered, even permissions that are already held go through
            // PermissionRequest unless every name was stored in prefs.dat by an earlier grant. An
            // empty permission array takes the same path.
            if (checkRemembered && isGranted) {
                val sharedPreferences =
                    sActivity!!.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE)
                var index = 0
                while (true) {
                    if (index < permissions.size) {
                        if (!sharedPreferences.contains(permissions[index])) {
                            break
                        }
                        index++
                    } else if (permissions.isNotEmpty()) {
                        return true
                    } else {
                        break
                    }
                }
                val entry = PermissionEntry(requestCode, requestId, consumer, 1)
                requests.add(entry)
                sActivity!!.runOnUiThread(PermissionRequest(message, permissions, requestCode, requestId, entry, consumer))
                return false
            }
            // When something is missing, an entry is queued. If the system says a rationale should
            // be shown, PermissionRationaleRequest runs on the UI thread with the message;
            // otherwise the system dialog is requested directly. Example: CAMERA was denied once
            // before, so shouldShowRequestPermissionRationale is true and the rationale path is
            // taken.
            if (!isGranted) {
                requests.add(PermissionEntry(requestCode, requestId, consumer, 0))
                if (isRationale) {
                    sActivity!!.runOnUiThread(androidx.activity.PermissionRationaleRequest(permissions, requestCode, message))
                    return isGranted
                }
                sActivity!!.requestPermissions(permissions, requestCode)
            }
            return isGranted
        }

        // Uses request code 12349, which onRequestPermissionsResult recognises when it chains a
        // background-location request.
        @JvmStatic
        @Keep
        fun requestGeolocationPermission(requestId: Long): Boolean {
            return requestPermissions(
                requestId, arrayOf(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"
                ), getPermissionMessage("permission_request_geolocation", "IDS_PERMISSION_REQUEST_GEOLOCATION"), 12349, false, null
            )
        }

        // A string resource named resourceKey in the app overrides the native string entry.
        @JvmStatic
        fun getPermissionMessage(resourceKey: String, nativeKey: String): String {
            val resourceValue = getStringResource(resourceKey)
            return resourceValue ?: Utils.NativeLoadString(nativeKey)
        }

        // The name is resolved at runtime with getIdentifier, so the resource need not exist; a
        // missing one gives 0 and therefore null.
        @JvmStatic
        fun getStringResource(name: String): String? {
            val resources = sActivity!!.resources
            val id = resources.getIdentifier(name, "string", sActivity!!.packageName)
            return if (id > 0) {
                resources.getString(id)
            } else null
        }

        // On API 29 background and foreground location are asked for in one dialog. On API 30 and
        // later, foreground location comes first: if it is already held, background location is
        // requested at once under 12350; otherwise backgroundLocationPending lets
        // onRequestPermissionsResult ask for it after the foreground grant. Below 29, foreground
        // location is enough.
        @JvmStatic
        @Keep
        fun requestBackgroundGeolocationPermission(requestId: Long): Boolean {
            if (Build.VERSION.SDK_INT == 29) {
                return requestPermissions(
                    requestId, arrayOf(
                        "android.permission.ACCESS_BACKGROUND_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"
                    ), getPermissionMessage("permission_request_background_geolocation", "IDS_PERMISSION_REQUEST_BACKGROUND_GEOLOCATION"), 12349, false, null
                )
            }
            val geolocationPermission = requestGeolocationPermission(requestId)
            if (Build.VERSION.SDK_INT < 30) {
                return geolocationPermission
            }
            if (geolocationPermission) {
                return requestPermissions(
                    requestId,
                    arrayOf("android.permission.ACCESS_BACKGROUND_LOCATION"),
                    getPermissionMessage("permission_request_background_geolocation", "IDS_PERMISSION_REQUEST_BACKGROUND_GEOLOCATION"),
                    12350, false, null
                )
            }
            backgroundLocationPending = true
            return geolocationPermission
        }

        @JvmStatic
        @Keep
        fun requestMicrophonePermission(requestId: Long): Boolean {
            return requestPermissions(
                requestId,
                arrayOf("android.permission.RECORD_AUDIO"),
                getPermissionMessage("permission_request_microphone", "IDS_PERMISSION_REQUEST_MICROPHONE"),
                12346, false, null
            )
        }

        @JvmStatic
        @Keep
        fun requestCameraPermission(requestId: Long): Boolean {
            return requestPermissions(
                requestId,
                arrayOf("android.permission.CAMERA"),
                getPermissionMessage("permission_request_camera", "IDS_PERMISSION_REQUEST_CAMERA"),
                12345, false, null
            )
        }

        @JvmStatic
        @Keep
        fun requestContactsPermission(requestId: Long): Boolean {
            return requestPermissions(
                requestId, arrayOf(
                    "android.permission.READ_CONTACTS",
                    "android.permission.WRITE_CONTACTS",
                    "android.permission.GET_ACCOUNTS"
                ), getPermissionMessage("permission_request_contacts", "IDS_PERMISSION_REQUEST_CONTACTS"), 12348, false, null
            )
        }

        @JvmStatic
        @Keep
        fun requestCalendarPermission(requestId: Long): Boolean {
            return requestPermissions(
                requestId, arrayOf(
                    "android.permission.READ_CALENDAR",
                    "android.permission.WRITE_CALENDAR",
                    "android.permission.GET_ACCOUNTS"
                ), getPermissionMessage("permission_request_calendar", "IDS_PERMISSION_REQUEST_CALENDAR"), 12347, false, null
            )
        }

        // checkRemembered is true, so even a held CALL_PHONE is requested again through
        // PermissionRequest until a grant has been stored in prefs.dat.
        @JvmStatic
        @Keep
        fun requestDialNumberPermission(requestId: Long): Boolean {
            val resourceValue = getStringResource("permission_request_phone")
            return requestPermissions(
                requestId,
                arrayOf("android.permission.CALL_PHONE"),
                resourceValue ?: Utils.NativeLoadString("IDS_PERMISSION_REQUEST_CALL_PHONE"),
                12352, true, null
            )
        }

        // When the app defines permission_request_sms, all three SMS permissions are requested
        // together under 12358; otherwise only SEND_SMS is requested, with the native message,
        // under 12355. The receive and read variants below follow the same pattern.
        @JvmStatic
        @Keep
        fun requestSendSMSPermission(requestId: Long): Boolean {
            val resourceValue = getStringResource("permission_request_sms")
            if (resourceValue != null) {
                return requestSmsPermission(requestId, resourceValue)
            }
            return requestPermissions(
                requestId,
                arrayOf("android.permission.SEND_SMS"),
                Utils.NativeLoadString("IDS_PERMISSION_REQUEST_SEND_SMS"),
                12355, true, null
            )
        }

        @JvmStatic
        fun requestSmsPermission(requestId: Long, message: String): Boolean {
            return requestPermissions(
                requestId,
                arrayOf("android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS"),
                message,
                12358, true, null
            )
        }

        @JvmStatic
        @Keep
        fun requestReceiveSMSPermission(requestId: Long): Boolean {
            val resourceValue = getStringResource("permission_request_sms")
            if (resourceValue != null) {
                return requestSmsPermission(requestId, resourceValue)
            }
            return requestPermissions(
                requestId,
                arrayOf("android.permission.RECEIVE_SMS"),
                Utils.NativeLoadString("IDS_PERMISSION_REQUEST_RECEIVE_SMS"),
                12356, true, null
            )
        }

        @JvmStatic
        @Keep
        fun requestReadSMSLogPermission(requestId: Long): Boolean {
            val resourceValue = getStringResource("permission_request_sms")
            if (resourceValue != null) {
                return requestSmsPermission(requestId, resourceValue)
            }
            return requestPermissions(
                requestId,
                arrayOf("android.permission.READ_SMS"),
                Utils.NativeLoadString("IDS_PERMISSION_REQUEST_READ_SMS_LOG"),
                12357, true, null
            )
        }

        // With the app's call-log string, the request widens to three permissions under 12359, the
        // code shared with requestHandlePhoneCallsPermission.
        @JvmStatic
        @Keep
        fun requestReadCallLogPermission(requestId: Long): Boolean {
            val resourceValue = getStringResource("permission_request_call_log")
            if (resourceValue != null) {
                return requestPermissions(
                    requestId, arrayOf(
                        "android.permission.READ_CALL_LOG",
                        "android.permission.PROCESS_OUTGOING_CALLS",
                        "android.permission.READ_PHONE_STATE"
                    ), resourceValue, 12359, true, null
                )
            }
            return requestPermissions(
                requestId,
                arrayOf("android.permission.READ_CALL_LOG"),
                Utils.NativeLoadString("IDS_PERMISSION_REQUEST_READ_CALL_LOG"),
                12354, true, null
            )
        }

        // Always requests the same three permissions; only the message and the request code depend
        // on whether the app's call-log string exists.
        @JvmStatic
        @Keep
        fun requestHandlePhoneCallsPermission(requestId: Long): Boolean {
            val resourceValue = getStringResource("permission_request_call_log")
            if (resourceValue != null) {
                return requestPermissions(
                    requestId, arrayOf(
                        "android.permission.READ_CALL_LOG",
                        "android.permission.PROCESS_OUTGOING_CALLS",
                        "android.permission.READ_PHONE_STATE"
                    ), resourceValue, 12359, true, null
                )
            }
            return requestPermissions(
                requestId, arrayOf(
                    "android.permission.READ_CALL_LOG",
                    "android.permission.PROCESS_OUTGOING_CALLS",
                    "android.permission.READ_PHONE_STATE"
                ), Utils.NativeLoadString("IDS_PERMISSION_REQUEST_HANDLE_PHONE_CALLS"), 12353, true, null
            )
        }

        @JvmStatic
        @Keep
        fun requestPhoneNumbersPermission(requestId: Long): Boolean {
            // When MiuiHelper reports a match and either of its two checked ops is not allowed, a
            // settings prompt is posted, unless SettingsShown is true in the MiuiHelper
            // preferences. READ_PHONE_NUMBERS is requested only on API 31 and later; below that
            // the call returns true without asking.
            if (MiuiHelper.isMiui()) {
                val app = sActivity
                if ((!MiuiHelper.isOpAllowed(app, 10020) || !MiuiHelper.isOpAllowed(app, 10021)) && !sActivity!!.getSharedPreferences("MiuiHelper", Context.MODE_PRIVATE).getBoolean("SettingsShown", false)) {
                    val activity: Activity = sActivity!!
                    val message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_MIUI_SHOW_WHEN_LOCK")
                    activity.runOnUiThread(MiuiSettingsPrompt(activity, message))
                }
            }
            return if (Build.VERSION.SDK_INT >= 31) requestPermissions(
                requestId,
                arrayOf("android.permission.READ_PHONE_NUMBERS"),
                Utils.NativeLoadString("IDS_PERMISSION_REQUEST_READ_PHONE_NUMBERS"),
                12363, false, null
            ) else true
        }

        // Below API 30 the classic read and write permissions are requested. From 30 on, all-files
        // access is a special setting: when it is held, native is told true at once; after a
        // recorded refusal, native is told false. Otherwise UiActionRunnable runs on the UI thread
        // and the answer is expected through request code 9500 in onActivityResult. On API 30 and
        // later, true means native was already notified and false means the answer is pending.
        @JvmStatic
        @Keep
        fun requestExternalStoragePermission(requestId: Long): Boolean {
            if (Build.VERSION.SDK_INT < 30) {
                val nativeLoadString = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_EXTERNAL_STORAGE")
                return requestPermissions(requestId, externalStoragePermissions, nativeLoadString, 12351, false, null)
            }
            if (Environment.isExternalStorageManager()) {
                externalStorageGranted = true
                NativeOnPermission(requestId, true)
                return true
            }
            if (!externalStorageGranted) {
                NativeOnPermission(requestId, false)
                return true
            }
            sActivity!!.runOnUiThread(UiActionRunnable(requestId, 2))
            return false
        }

        @JvmStatic
        @Keep
        fun requestBluetoothPrintersPermission(requestId: Long): Boolean {
            // Below API 31 Bluetooth needs no runtime permission, so true is returned without
            // asking.
            return if (Build.VERSION.SDK_INT >= 31) requestPermissions(
                requestId, arrayOf(
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.BLUETOOTH_SCAN"
                ), getPermissionMessage("permission_request_bluetooth_printers", "IDS_PERMISSION_REQUEST_BLUETOOTH_PRINTERS"), 12360, false, null
            ) else true
        }

        @JvmStatic
        @Keep
        fun requestPostNotificationPermission(requestId: Long): Boolean {
            // POST_NOTIFICATIONS exists only from API 33, so earlier versions return true without
            // asking.
            return if (Build.VERSION.SDK_INT >= 33) {
                val resourceValue = getStringResource("permission_post_notifications")
                requestPermissions(
                    requestId,
                    arrayOf("android.permission.POST_NOTIFICATIONS"),
                    resourceValue
                        ?: Utils.NativeLoadString("IDS_PERMISSION_REQUEST_POST_NOTIFICATIONS"),
                    12362, false, null
                )
            } else true
        }

        @JvmStatic
        @Keep
        fun requestAudioLibraryPermission(requestId: Long): Boolean {
            val resourceValue = getStringResource("permission_request_audio")
            return requestPermissions(
                requestId,
                audioPermissions,
                resourceValue
                    ?: Utils.NativeLoadString("IDS_PERMISSION_REQUEST_MUSIC_LIBRARY"),
                12361, false, null
            )
        }

        // Only checks and never prompts. On API 30 and later it reports all-files access and keeps
        // a grant in externalStorageGranted; earlier it checks both classic storage permissions.
        @JvmStatic
        @Keep
        fun externalStoragePermissionGranted(): Boolean {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    externalStorageGranted = true
                }
                return externalStorageGranted
            }
            if (Build.VERSION.SDK_INT < 23) {
                return true
            }
            for (permission in externalStoragePermissions) {
                if (sActivity!!.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

        // items and isText are parallel arrays: isText[i] tells whether items[i] is text or a file
        // path. Files become content URIs through ExFileProvider. A path that fails conversion is
        // skipped silently, but its extension has already been counted.
        @JvmStatic
        @Keep
        fun shareData(
            items: Array<String>?,
            isText: BooleanArray?,
            type: String,
            title: String
        ): Boolean {
            if (sActivity == null) {
                return false
            }
            val intent = Intent()
            val texts = ArrayList<String>()
            val uris = ArrayList<Uri>()
            val extensions = ArrayList<String>()
            for (index in items!!.indices) {
                if (isText!![index]) {
                    texts.add(items[index])
                } else {
                    try {
                        val path = items[index]
                        val dotIndex = path.lastIndexOf('.')
                        if (dotIndex > 0) {
                            extensions.add(path.substring(dotIndex + 1).lowercase(Locale.getDefault()))
                        }
                        val uri = ExFileProvider.toContentUri(sActivity!!, path)
                        uris.add(uri)
                    } catch (e: Exception) {
                    }
                }
            }
            if (texts.size > 1) {
                intent.putStringArrayListExtra("android.intent.extra.TEXT", texts)
            } else if (texts.size == 1) {
                intent.putExtra("android.intent.extra.TEXT", texts[0])
            }
            if (uris.size > 1) {
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)
            } else if (uris.size == 1) {
                intent.putExtra("android.intent.extra.STREAM", uris[0] as Parcelable)
            }
            var mimeType = type
            if (mimeType.trim { it <= ' ' }.isEmpty()) {
                if (!extensions.isEmpty()) {
                    var mainType: String? = null
                    var subType: String? = null
                    for (extension in extensions) {
                        val mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
                        mimeTypeFromExtension.split("/")
                        val parts = mimeTypeFromExtension.split("/").toTypedArray()
                        if (mainType == null) {
                            mainType = parts[0]
                        } else if (mainType.compareTo(parts[0]) != 0) {
                            mainType = "*"
                        }
                        if (subType == null) {
                            subType = parts[1]
                            continue
                        }
                        if (subType.compareTo(parts[1]) != 0) {
                            subType = "*"
                        }
                    }
                    mimeType = "$mainType/$subType"
                } else {
                    mimeType = if (texts.isNotEmpty()) "text/plain" else "*/*"
                }
            }
            // SEND is used when there is at most one text and at most one stream, SEND_MULTIPLE
            // otherwise. URI grant flags are set on both the share intent and the chooser.
            intent.action =
                if (texts.size <= 1 && uris.size <= 1) "android.intent.action.SEND" else "android.intent.action.SEND_MULTIPLE"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.type = mimeType
            return try {
                // An empty title passes null, so the chooser shows the system's default title.
                val chooserTitle = if (title.isEmpty()) null else title
                val chooserIntent = Intent.createChooser(intent, chooserTitle)
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                sActivity!!.startActivity(chooserIntent)
                true
            } catch (e: ActivityNotFoundException) {
                println("Activity not found: $e")
                false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        // Adds URI grant flags and posts StartApplicationTask with the request id; nothing happens
        // without an activity.
        @JvmStatic
        @Keep
        fun startDeviceApplicationAsync(intent: Intent, requestId: Long) {
            if (sActivity != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                sActivity!!.runOnUiThread(StartApplicationTask(intent, requestId))
            }
        }

        // Clears the shared result fields, then starts the intent under request code 2000. With
        // checkActivity the caller blocks and gets the resultCode that onActivityResult stored.
        // Without it, the return is 1 once the activity has started. 0 comes back when no activity
        // exists or nothing handles the intent.
        @JvmStatic
        @Keep
        fun startDeviceApplication(intent: Intent, checkActivity: Boolean): Int {
            activityResultCode = 0
            activityResultData = null
            activityResultExtras = null
            if (sActivity != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                if (startActivityInternal(intent, checkActivity, 2000)) {
                    return activityResultCode
                }
            }
            return 0
        }

        // A tel type opens the dialer and every other type uses VIEW; a file type also gets a MIME
        // type from its extension. The intent is started for result under 1000 + the current ring
        // slot, so onActivityResult can report the result for requestId.
        @SuppressLint("DefaultLocale")
        @JvmStatic
        @Keep
        fun openURLWithType(url: String, type: String, requestId: Long): Boolean {
            if (sActivity != null) {
                val intent = Intent()
                intent.action =
                    if (type.equals("tel", ignoreCase = true)) "android.intent.action.DIAL" else "android.intent.action.VIEW"
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                val uri =
                    ExFileProvider.toContentUri(
                        sActivity!!,
                        url
                    )
                if (type.equals("file", ignoreCase = true)) {
                    val dotIndex = url.lastIndexOf('.')
                    if (dotIndex > 0) {
                        intent.setDataAndType(
                            uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                url.substring(dotIndex + 1).lowercase(Locale.getDefault())
                            )
                        )
                    } else {
                        intent.data = uri
                    }
                } else {
                    intent.data = uri
                }
                return try {
                    // The slot is written before launching and advanced only after a successful
                    // launch, so a failed launch leaves it to be reused. Example: with
                    // activityResultIndex 99, the code is 1099 and the index wraps to 0.
                    sActivity!!.openUrlRequestIds[sActivity!!.activityResultIndex] = requestId
                    sActivity!!.startActivityForResult(
                        intent,
                        1000 + sActivity!!.activityResultIndex
                    )
                    sActivity!!.activityResultIndex =
                        (sActivity!!.activityResultIndex + 1) % sActivity!!.openUrlRequestIds.size
                    true
                } catch (e: Throwable) {
                    println("Activity not found: $startIntent")
                    println("error: $e")
                    false
                }
            }
            return false
        }

        // Passes the id returned by downloadFileWithUrl on to native when that download completes.
        @JvmStatic
        fun onDownloadComplete(downloadId: Long) {
            NativeDownloadTaskComplete(downloadId)
        }

        // The completion receiver is registered, under the downloadIds lock, when the first
        // download is queued. If enqueueing fails and no download is registered, the receiver is
        // unregistered again and 0 is returned. Downloads may use mobile data or Wi-Fi but not
        // roaming, are listed in the downloads UI, and keep their notification after completion.
        @SuppressLint("UnspecifiedRegisterReceiverFlag")
        @JvmStatic
        @Keep
        fun downloadFileWithUrl(url: String, path: String): Long {
            var downloadId: Long = 0
            synchronized(downloadIds) {
                if (downloadIds.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        compat.ApiCompat.registerReceiver(sActivity!!, downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                    } else {
                        sActivity!!.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                    }
                }
                downloadId = 0L
                try {
                    downloadId =
                        downloadManager!!.enqueue(
                            DownloadManager.Request(Uri.parse(url))
                                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                                .setAllowedOverRoaming(false)
                                .setVisibleInDownloadsUi(true)
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                .setDestinationUri(Uri.fromFile(File(path)))
                        )
                    downloadIds.add(downloadId)
                } catch (e: Exception) {
                    if (downloadIds.isEmpty()) {
                        sActivity!!.unregisterReceiver(downloadReceiver)
                    }
                }
            }
            return downloadId
        }

        @JvmStatic
        fun onMultimediaChanged(type: Int) {
            NativeOnMultimediaContentChanged(type)
        }

        // Installs the engine's root view as the activity content in place of the splash. Any
        // running animation on the old root is cancelled, the new view gets enabledFallback and an
        // insets listener, and native learns the current started state. A non-null view has to be
        // a UIView, or the cast throws. Passing null only clears contentView and leaves the
        // displayed view in place.
        @JvmStatic
        @Keep
        fun show(view: IView?) {
            val app = sActivity!!
            val viewGroup = view as ViewGroup?
            val current = app.contentView
            if (current != null) {
                current.animation?.cancel()
            }
            app.contentView = viewGroup
            if (viewGroup != null) {
                (viewGroup as UIView).enabledFallback = true
                val insetsListener = CallEventType(app)
                ViewCompat.setOnApplyWindowInsetsListener(viewGroup, insetsListener)
                app.setContentView(app.contentView)
                NativeApplicationStateChanged(app.started)
                sActivity!!.runOnUiThread(SwitchRunnable(1))
            }
        }

        // Finishes the current action mode if one is open; does nothing without an activity.
        @JvmStatic
        @Keep
        fun hideContextMenu() {
            sActivity?.finishActionMode()
        }
    }

    interface IActionModeCallback2 : ActionMode.Callback {

        @Keep
        fun onGetContentRect(actionMode: ActionMode, view: View, rect: Rect)
    }
}
