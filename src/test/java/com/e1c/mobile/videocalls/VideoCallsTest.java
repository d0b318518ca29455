package com.e1c.mobile.videocalls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;

import com.app.mobile.App;
import com.app.mobile.AudioForegroundService;
import com.app.mobile.IView;
import com.app.mobile.MultimediaToolsImpl;
import com.app.mobile.SizedVideoRenderer;
import com.app.mobile.UIRTCVideoRendererView;
import com.app.mobile.UIView;
import com.app.mobile.VoipConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoCallsTest.ShadowVideoCalls.class, VideoCallsTest.ShadowDevices.class})
public class VideoCallsTest {
    /** Records the natives VideoCalls calls into the engine. */
    @Implements(VideoCalls.class)
    public static class ShadowVideoCalls {
        static final List<String> engine = new ArrayList<>();

        @Implementation
        protected static void onAnswerCall(String id) { engine.add("answer " + id); }

        @Implementation
        protected static void onStartCall(String id) { engine.add("start " + id); }

        @Implementation
        protected static void onEndCall(String id) { engine.add("end " + id); }

        @Implementation
        protected static void onTryConnectEcs(String id) { engine.add("ecs " + id); }
    }

    /** The engine's device locks: the camera and the microphone are free for a call. */
    @Implements(value = MultimediaToolsImpl.class, isInAndroidSdk = false)
    public static class ShadowDevices {
        @Implementation
        protected static boolean NativeTryLockDevices(int device, int owner) { return true; }
    }

    private App app;
    private ShadowTelecomManager telecom;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        ShadowVideoCalls.engine.clear();
        VideoCalls.callStates.clear();
        ReflectionHelpers.setStaticField(VoIPService.class, "sSharedInstance", null);
        ReflectionHelpers.setStaticField(VoIPIncomingCallActivity.class, "sSharedInstance", null);
        app = Robolectric.buildActivity(App.class).get();
        App.sActivity = app;
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        telecom = shadowOf(app.getSystemService(TelecomManager.class));
        telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
    }

    private static Object keep(String name, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = new ClassParameter(args[i] instanceof Boolean ? boolean.class : String.class, args[i]);
        }
        return ReflectionHelpers.callStaticMethod(VideoCalls.class, name, params);
    }

    /** Runs the service the engine's report started, as the system does. */
    private ServiceController<VoIPService> startReportedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        return Robolectric.buildService(VoIPService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void callStateRegistryKeepsTheActivityOverTheLockScreen() {
        assertEquals("NotFound", keep("getCallState", "a"));
        VideoCalls.setCallState("a", CallEvent.INCOMING_REPORTED);
        assertTrue(shadowOf(app).getShowWhenLocked());
        assertArrayEquals(new String[]{"a"}, (String[]) keep("getCalls"));

        keep("reportIncomingCallAnswer", "a");
        assertEquals("CallInProgress", keep("getCallState", "a"));
        // a decline report counts only once the decline was pressed here
        keep("reportIncomingCallDecline", "a");
        assertEquals("CallInProgress", keep("getCallState", "a"));
        VideoCalls.setCallState("a", CallEvent.INCOMING_DECLINE_PRESSED);
        assertFalse(shadowOf(app).getShowWhenLocked());
        keep("reportIncomingCallDecline", "a");
        assertEquals(0, ((String[]) keep("getCalls")).length);

        // an answer report for a call that is not ringing is ignored
        VideoCalls.setCallState("b", CallEvent.END_STARTED);
        keep("reportIncomingCallAnswer", "b");
        assertEquals(CallEvent.END_STARTED, VideoCalls.findCallState("b"));
    }

    @Test
    public void manifestDeclaresWhatTheCallsAndRecordingUse() throws Exception {
        // Without READ_PHONE_NUMBERS VoIPService.onStartCommand stops itself on Android 12+; AudioDeviceManager and
        // BluetoothScoController route the call's audio with MODIFY_AUDIO_SETTINGS.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertTrue(Arrays.asList(info.requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.MODIFY_AUDIO_SETTINGS)));
        // The ongoing call keeps camera and microphone in the background, foreground recording the microphone.
        // Robolectric's package manager reads the manifest aapt linked, which lacks the types aapt (API 29) can't
        // link, so the project's manifest is read here.
        AndroidManifest manifest = new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null);
        assertEquals("phoneCall|camera|microphone", manifest.getServiceData(VoIPOngoingService.class.getName())
                .getAllAttributes().get("android:foregroundServiceType"));
        assertEquals("mediaPlayback|microphone", manifest.getServiceData(AudioForegroundService.class.getName())
                .getAllAttributes().get("android:foregroundServiceType"));
    }

    @Test
    public void incomingCallRingsAndIsDeclinedFromItsScreen() {
        keep("reportNewIncomingCall", "c1", "Alice");
        VoIPService service = startReportedService().get();

        assertEquals(CallEvent.INCOMING_REPORTED, VideoCalls.findCallState("c1"));
        assertEquals(1, telecom.getAllPhoneAccountsCount());
        VoipConnection connection = service.getConnection();
        assertTrue((connection.getConnectionProperties() & Connection.PROPERTY_SELF_MANAGED) != 0);
        assertEquals("Alice", connection.getCallerDisplayName());

        // the telecom system asks a self-managed call to show its own ringing UI
        connection.onShowIncomingCallUi();
        assertEquals(Connection.STATE_RINGING, connection.getState());
        Notification ringing = shadowOf(service).getLastForegroundNotification();
        assertNotNull(ringing);
        Intent screenIntent = shadowOf(ringing.fullScreenIntent).getSavedIntent();
        assertEquals(VoIPIncomingCallActivity.class.getName(), screenIntent.getComponent().getClassName());

        VoIPIncomingCallActivity screen = Robolectric.buildActivity(VoIPIncomingCallActivity.class, screenIntent)
                .setup().get();
        assertEquals("Alice", ((android.widget.TextView) screen.findViewById(akcl.dev.grm.R.id.caller_name))
                .getText().toString());
        screen.findViewById(akcl.dev.grm.R.id.call_decline_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
        assertEquals(DisconnectCause.LOCAL, connection.getDisconnectCause().getCode());
        assertEquals(CallEvent.NOT_FOUND, VideoCalls.findCallState("c1"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(Arrays.asList("end c1"), ShadowVideoCalls.engine);
    }

    @Test
    public void incomingCallAnsweredFromItsScreenReachesTheEngine() {
        keep("reportNewIncomingCall", "c1", "Alice");
        VoIPService service = startReportedService().get();
        service.getConnection().onShowIncomingCallUi();
        Intent screenIntent = shadowOf(shadowOf(service).getLastForegroundNotification().fullScreenIntent).getSavedIntent();
        VoIPIncomingCallActivity screen = Robolectric.buildActivity(VoIPIncomingCallActivity.class, screenIntent)
                .setup().get();

        screen.findViewById(akcl.dev.grm.R.id.call_accept_btn).performClick();
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(App.class.getName(), answer.getComponent().getClassName());
        assertEquals("1C.ECS.ANSWER_CALL", answer.getAction());
        // App.onNewIntent hands the intent to the call code
        App.processVideoCallIntent(answer);

        assertEquals(CallEvent.INCOMING_ANSWER_PRESSED, VideoCalls.findCallState("c1"));
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("answer c1", "ecs "), ShadowVideoCalls.engine);
    }

    @Test
    public void secondIncomingCallWhileRingingIsShownAsMissed() {
        keep("reportNewIncomingCall", "c1", "Alice");
        startReportedService();
        keep("reportNewIncomingCall", "c2", "Bob");
        startReportedService();

        assertEquals(CallEvent.NOT_FOUND, VideoCalls.findCallState("c2"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Bob", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void outgoingCallStartsConnectsAndEndsRemotely() {
        keep("startOutgoingCall", "c3", "Carol");
        VoIPService service = startReportedService().get();

        assertEquals(CallEvent.CALL_IN_PROGRESS, VideoCalls.findCallState("c3"));
        assertEquals(Arrays.asList("start c3"), ShadowVideoCalls.engine);
        VoipConnection connection = service.getConnection();

        keep("reportCallConnected", "c3");
        assertEquals(Connection.STATE_ACTIVE, connection.getState());

        keep("endCall", "c3", "RemoteEnded");
        assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
        assertEquals(DisconnectCause.REMOTE, connection.getDisconnectCause().getCode());
        assertEquals(CallEvent.NOT_FOUND, VideoCalls.findCallState("c3"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals("Missed call", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void callEndedHereIsNotReportedAsMissed() {
        keep("startOutgoingCall", "c3", "Carol");
        VoIPService service = startReportedService().get();
        VoipConnection connection = service.getConnection();

        keep("endCall", "c3", "End");
        assertEquals(DisconnectCause.LOCAL, connection.getDisconnectCause().getCode());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void failedEcsConnectionOfACallAnsweredInTheAppIsNotReportedAsMissed() {
        keep("reportNewIncomingCall", "c1", "Alice");
        startReportedService().get().handleEcsVoIPConnectionFailed(true);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void callEndedRemotelyClosesTheIncomingScreenThatReplacedAnother() {
        keep("reportNewIncomingCall", "c1", "Alice");
        ServiceController<VoIPService> service = startReportedService();
        service.get().getConnection().onShowIncomingCallUi();
        Intent screenIntent = shadowOf(shadowOf(service.get()).getLastForegroundNotification().fullScreenIntent)
                .getSavedIntent();
        ActivityController<VoIPIncomingCallActivity> first =
                Robolectric.buildActivity(VoIPIncomingCallActivity.class, screenIntent).setup();
        VoIPIncomingCallActivity second = Robolectric.buildActivity(VoIPIncomingCallActivity.class, screenIntent)
                .setup().get();
        first.pause().stop().destroy();

        keep("endCall", "c1", "RemoteEnded");
        service.destroy();
        assertTrue(second.isFinishing());
    }

    @Test
    public void callAudioWithoutTelecomGivesTheAudioFocusBack() {
        keep("startOutgoingCall", "c3", "Carol");
        AudioDeviceManager audio = new AudioDeviceManager(startReportedService().get(), null);
        audio.start();
        audio.stop();
        ShadowAudioManager audioManager = shadowOf(app.getSystemService(AudioManager.class));
        assertNotNull(audioManager.getLastAbandonedAudioFocusListener());
        assertSame(audioManager.getLastAudioFocusRequest().listener, audioManager.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void callMediaIsNegotiatedOverTheEngineAndFlowsOnceIceConnects() throws Exception {
        EngineCallSide caller = new EngineCallSide(), callee = new EngineCallSide();
        caller.send("{type:makeLocalStream,peerId:0}");
        callee.send("{type:makeLocalStream,peerId:10}");
        EngineCallSide.call(caller, "{type:connect,peerId:1,localPeerId:0}",
                callee, "{type:receive,peerId:11,localPeerId:10}");

        // offer and answer carry each side's microphone and camera; each side reports the other's stream
        assertTrue(caller.last("onSDPOffer", 1).getString("sdp").contains("m=video"));
        assertTrue(callee.last("onSDPAnswer", 11).getString("sdp").contains("m=audio"));
        JSONObject remote = callee.last("onChangeMediaStream", 11);
        assertEquals(11, remote.getInt("videoTrack"));
        assertEquals("acquired", remote.getString("micStatus"));
        assertEquals(1, caller.last("onChangeMediaStream", 1).getInt("videoTrack"));

        // connected: the caller's muted camera sends black frames, which the callee's statistics see
        caller.send("{type:mute,peerId:0,video:true}");
        assertTrue(caller.last("onMute", 0).getBoolean("video"));
        callee.send("{type:updatePeersStats}");
        JSONObject info = callee.last("onMediaInfoChanged", 11);
        assertEquals(720, info.getInt("width"));
        assertEquals(720, info.getInt("height"));

        callee.send("{type:closeMediaStream,peerId:11}");
        callee.last("onCloseMediaStream", 11);
        callee.send("{type:shutdown}");
        assertEquals("onShutdown", callee.events.get(callee.events.size() - 1).getString("type"));
    }

    @Test
    public void remoteVideoIsRenderedInTheEnginesViewAtTheFrameAspectRatio() throws Exception {
        EngineCallSide caller = new EngineCallSide(), callee = new EngineCallSide();
        caller.send("{type:makeLocalStream,peerId:0}");
        EngineCallSide.call(caller, "{type:connect,peerId:1,localPeerId:0}", callee, "{type:receive,peerId:11}");
        // the engine makes a renderer view for the reported track and places it in its page
        UIRTCVideoRendererView view = (UIRTCVideoRendererView) UIRTCVideoRendererView.create(0x11L,
                callee.last("onChangeMediaStream", 11).getInt("videoTrack"));
        ((UIView) UIView.create(0x10L)).doSyncChildren(new IView[] {view});
        view.setBounds(0f, 0f, 400f, 400f);
        view.applyLayout();

        // the caller's camera captures a 640x480 frame
        caller.process.state.videoSource.getCapturerObserver()
                .onFrameCaptured(new VideoFrame(JavaI420Buffer.allocate(640, 480), 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        SizedVideoRenderer renderer = view.renderer;
        assertEquals(640, renderer.getSize().width);
        assertEquals(new Rect(0, 50, 400, 350),
                new Rect(renderer.getLeft(), renderer.getTop(), renderer.getRight(), renderer.getBottom()));
        view.detachNative();
    }
}
