/*
 * Tag-dispatched Runnable: a picks one of many unrelated jobs, and b carries the object that job
 * works on, cast to the expected type inside each case. The jobs include running a pending
 * callback once, loading emoji fonts and dispatching deferred pause and stop events. Others check
 * a Bluetooth SCO timeout, recreate an activity, persist a queue to preferences, time out a
 * service intent, reschedule a config refresh and install an idle handler. A tag paired with an
 * object of the wrong type fails with ClassCastException at run time.
 */
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;

import com.e1c.mobile.videocalls.BluetoothScoController;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.locationSdk.k1_2;
import com.huawei.hms.locationSdk.l1_2;
import com.huawei.hms.locationSdk.w0;
import com.huawei.riemann.location.gwivdr.utils.InputFreqCheckThread;
import com.huawei.riemann.location.gwivdr.utils.KeepAliveManager;

import buffers.BufferUtils;
import app.core.DatabaseUtils;
import control.StateController;
import emojidata.ConfigHolder;
import emojidata.EmojiMetadata;
import execution.MainExecutorHolder;
import fontrequest.FontRequestHelper;
import fonts.FontResult;
import functions.ZeroArgFunction;
import handlers.HandlerExecutor;
import holders.CallbackHolder;
import idle.IdleHandlerAdapter;
import messaging.ServiceIntentTimeout;
import metadatareader.MetadataReader;
import prefs.PrefsJoinedSaveState;
import recreate.ActivityLifecycleCallbacksAdapter;
import recreate.DelayedPostRunnable;
import recreate.RecreateReflection;
import scheduling.OmicronScheduler;
import app.tasks.IndexedRunnable;
import tracing.TraceHelper;
import typeface.TypefaceFactory;
import coroutines.wrap.ObjectWrapper;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.List;

public final class k_2 implements Runnable {
    public final int a;
    public final Object b;

    public k_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    // Stores every queued item followed by the separator under the configured key.
    private final void a() {
        PrefsJoinedSaveState prefsJoinedSaveState = (PrefsJoinedSaveState) this.b;
        // The queue lock is held for the whole build, which blocks other code synchronizing on the
        // same queue. With items "x" and "y" and separator ",", the stored value is "x,y,", with a
        // trailing separator.
        synchronized ((ArrayDeque) prefsJoinedSaveState.items) {
            SharedPreferences.Editor editor = ((SharedPreferences) prefsJoinedSaveState.preferences).edit();
            String key = (String) prefsJoinedSaveState.key;
            StringBuilder builder = new StringBuilder();
            for (String item : (ArrayDeque<String>) prefsJoinedSaveState.items) {
                builder.append(item);
                builder.append((String) prefsJoinedSaveState.separator);
            }
            // commit writes synchronously on this thread, unlike apply.
            editor.putString(key, builder.toString()).commit();
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                l_2 pendingRunnableHolder = (l_2) this.b;
                // The stored runnable runs at most once, since it is cleared after running; a
                // later run of this tag with no new runnable does nothing. If run throws, b is not
                // cleared.
                Runnable runnable = pendingRunnableHolder.b;
                if (runnable != null) {
                    runnable.run();
                    pendingRunnableHolder.b = null;
                    break;
                }
                break;
            case 1:
                s_2.a((s_2) this.b);
                break;
            case 2:
                androidx.emoji2.text.u_2 loader = (androidx.emoji2.text.u_2) this.b;
                synchronized (loader.d) {
                    // With no callback h registered, the fetch is skipped and the method returns
                    // without calling b.
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult fontResult = loader.d();
                    int i = fontResult.resultCode;
                    if (i == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any non-zero result code, including 2, becomes an exception that the outer
                    // catch reports through onFailure.
                    if (i != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + i + ")");
                    }
                    EmojiMetadata metadata;
                    try {
                        int traceState = TraceHelper.state;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontRequestHelper fontRequestHelper = loader.c;
                        Context context = loader.a;
                        fontRequestHelper.getClass();
                        Typeface typeface = TypefaceFactory.impl.createFromFonts(context, new FontResult[]{fontResult}, 0);
                        // The font file is memory-mapped so the metadata can be parsed straight
                        // from the buffer. A null typeface or buffer aborts with an exception that
                        // is caught below.
                        MappedByteBuffer buffer = BufferUtils.mapFile(loader.a, fontResult.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            // Each nested trace section closes in its own finally block, so begin
                            // and end calls stay paired even when parsing throws.
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is re-read under the lock because it may have been cleared
                    // while fonts were loading. b runs afterwards on both the success and failure
                    // paths.
                    synchronized (loader.d) {
                        DatabaseUtils databaseUtils = loader.h;
                        if (databaseUtils != null) {
                            databaseUtils.onSuccess(metadata);
                        }
                    }
                    loader.b();
                } catch (Throwable error) {
                    synchronized (loader.d) {
                        DatabaseUtils databaseUtils2 = loader.h;
                        if (databaseUtils2 != null) {
                            databaseUtils2.onFailure(error);
                        }
                    }
                    loader.b();
                }
                break;
            case 3:
                androidx.lifecycle.f0_2 lifecycleOwner = (androidx.lifecycle.f0_2) this.b;
                androidx.lifecycle.v_2 registry = lifecycleOwner.f;
                int resumedCount = lifecycleOwner.b;
                // Pause and stop are dispatched only if the counters are zero when this deferred
                // job runs. Example: resumed 0 and started 0 sends ON_PAUSE and sets c, then sends
                // ON_STOP and sets d. Resumed 1 and started 0, with c still false, sends nothing.
                if (resumedCount == 0) {
                    lifecycleOwner.c = true;
                    registry.e(androidx.lifecycle.m_2.ON_PAUSE);
                }
                int startedCount = lifecycleOwner.a;
                if (startedCount == 0 && lifecycleOwner.c) {
                    registry.e(androidx.lifecycle.m_2.ON_STOP);
                    lifecycleOwner.d = true;
                    break;
                }
                break;
            case 4:
                CallbackHolder callbackHolder = (CallbackHolder) this.b;
                if (callbackHolder != null) {
                    // Completes the holder with a null value; a null holder is ignored.
                    callbackHolder.complete(null);
                    break;
                }
                break;
            case 5:
                BluetoothScoController controller = (BluetoothScoController) this.b;
                Log.d("RTCBluetoothManager", "bluetoothTimeout state: ".concat(util.StringTemplates.bluetoothStateName(controller.btState)));
                // Only state 3 is handled; any other state at timeout leaves the controller
                // untouched.
                if (controller.btState == 3) {
                    List<BluetoothDevice> connectedDevices = controller.headset.getConnectedDevices();
                    if (!connectedDevices.isEmpty()) {
                        // Only the first connected headset is checked. If its audio link is up,
                        // the state becomes 5 and the attempt counter resets; otherwise, or when
                        // no device is connected, SCO audio is stopped. Either way the device
                        // manager is refreshed.
                        BluetoothDevice bluetoothDevice = connectedDevices.get(0);
                        if (!controller.headset.isAudioConnected(bluetoothDevice)) {
                            Log.d("RTCBluetoothManager", "SCO is NOT CONNECTED with " + bluetoothDevice.getName());
                            controller.stopScoAudio();
                        } else {
                            Log.d("RTCBluetoothManager", "SCO is CONNECTED with " + bluetoothDevice.getName());
                            controller.btState = 5;
                            controller.scoAttempts = 0;
                        }
                    } else {
                        controller.stopScoAudio();
                    }
                    controller.deviceManager.updateAudioDevice();
                    Log.d("RTCBluetoothManager", "bluetoothTimeout DONE state: ".concat(util.StringTemplates.bluetoothStateName(controller.btState)));
                    break;
                }
                break;
            case 6:
                // Cases 6, 7, 11 and 12 only forward b to a static handler.
                l1_2.d((LocationResult) this.b);
                break;
            case 7:
                w0.f((k1_2) this.b);
                break;
            case 8:
                Activity activity = (Activity) this.b;
                if (!activity.isFinishing()) {
                    Handler handler = RecreateReflection.mainHandler;
                    Method method = RecreateReflection.legacyRecreateMethod;
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From SDK 28 the platform recreate is used directly. Below that, the
                    // reflective path needs a stop method, and on 26 and 27 it also needs the
                    // legacy relaunch method; otherwise it falls back to plain recreate.
                    if (sdkInt >= 28) {
                        activity.recreate();
                    } else {
                        if ((sdkInt != 26 && sdkInt != 27 || method != null)
                                && (RecreateReflection.stopMethod != null || RecreateReflection.stopMethodCompat != null)) {
                            try {
                                Object token = RecreateReflection.tokenField.get(activity);
                                // A null token or main thread, or any exception thrown in the
                                // reflective path, drops through to the plain recreate at the end.
                                if (token != null) {
                                    Object mainThread = RecreateReflection.mainThreadField.get(activity);
                                    if (mainThread != null) {
                                        Application application = activity.getApplication();
                                        // Lifecycle callbacks are registered and a runnable
                                        // carrying the token is posted before relaunching. The
                                        // second post, in finally, runs even when the relaunch
                                        // throws.
                                        ActivityLifecycleCallbacksAdapter callbacks = new ActivityLifecycleCallbacksAdapter(activity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        handler.post(new DelayedPostRunnable(0, callbacks, token));
                                        boolean relaunchDirectly = sdkInt == 26 || sdkInt == 27;
                                        try {
                                            if (relaunchDirectly) {
                                                // On 26 and 27 the activity is relaunched through
                                                // the main thread object by reflection instead of
                                                // recreate. The argument list must match that
                                                // method's signature exactly.
                                                method.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            handler.post(new DelayedPostRunnable(application, callbacks, 1, false));
                                        }
                                        // Returning here skips the fallback recreate, so the
                                        // activity is recreated only once.
                                        return;
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        activity.recreate();
                    }
                }
                break;
            case 9:
                ConfigHolder configHolder = (ConfigHolder) this.b;
                ((HandlerExecutor) ((MainExecutorHolder) configHolder.executor)).post(new IndexedRunnable(9, configHolder));
                break;
            case 10:
                // Unwraps the controller from the wrapper and marks it inactive.
                StateController.setActive((StateController) ((ObjectWrapper) this.b).value, false);
                break;
            case 11:
                InputFreqCheckThread.a((InputFreqCheckThread) this.b);
                break;
            case 12:
                KeepAliveManager.a((KeepAliveManager) this.b);
                break;
            case 13:
                a();
                break;
            case 14:
                ServiceIntentTimeout serviceIntentTimeout = (ServiceIntentTimeout) this.b;
                Log.w("FirebaseMessaging",
                        "Service took too long to process intent: " + serviceIntentTimeout.intent.getAction() + " finishing.");
                // The pending result is completed with null on timeout, whether or not the service
                // finished the intent.
                serviceIntentTimeout.result.complete(null);
                break;
            case 15:
                com.vk.push.core.remote.config.omicron.c_2 omicronTask = (com.vk.push.core.remote.config.omicron.c_2) this.b;
                OmicronScheduler scheduler = omicronTask.g;
                // A refresh is scheduled as IndexedRunnable tag 17, after delay c.g in the
                // scheduler's time unit. This happens when the timetable says an update is due or
                // the executor is no longer active; otherwise nothing is queued.
                if (scheduler.timetable.shouldUpdate(omicronTask.d, omicronTask.c.g, OmicronScheduler.timeUnit) || !scheduler.executor.isActive()) {
                    scheduler.executor.schedule(new IndexedRunnable(17, omicronTask), omicronTask.c.g, OmicronScheduler.timeUnit);
                    break;
                }
                break;
            default:
                ZeroArgFunction zeroArgFunction = (ZeroArgFunction) this.b;
                // Must run on a thread with a Looper, because the idle handler is added to the
                // current thread's message queue.
                Looper.myQueue().addIdleHandler(new IdleHandlerAdapter(zeroArgFunction));
                break;
        }
    }
}
