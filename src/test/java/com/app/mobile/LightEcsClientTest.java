package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;

import com.e1c.mobile.videocalls.CallEvent;
import com.e1c.mobile.videocalls.VideoCalls;
import com.e1c.mobile.videocalls.VoIPService;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The push-call invitation exchange (J4) against a loopback Socket.IO-style WebSocket server. */
@RunWith(RobolectricTestRunner.class)
public class LightEcsClientTest {
    /** Answers authenticate and subscribeInvitation; sends the invitation notices the test gives it. */
    static class InvitationServer extends WebSocketServer {
        final List<String> received = new CopyOnWriteArrayList<>();
        final CountDownLatch started = new CountDownLatch(1);
        volatile WebSocket client;

        InvitationServer() { super(new InetSocketAddress("127.0.0.1", 0)); }

        void notify(String type) {
            client.send("42[\"subscribeInvitationNotify\",{},{\"type\":\"" + type
                    + "\",\"invitation\":{\"conferenceId\":\"conf1\",\"id\":\"inv1\"}}]");
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { client = conn; }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { started.countDown(); }

        @Override public void onMessage(WebSocket conn, String message) {
            received.add(message);
            if (message.startsWith("42[\"authenticate\"")) {
                conn.send("42[\"authenticateOk\",{\"correlationId\":\"1\"},{}]");
            } else if (message.startsWith("42[\"subscribeInvitation\"")) {
                notify("ACTIVE");
            }
        }
    }

    private InvitationServer server;
    private ServiceController<VoIPService> controller;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;                           // the app is not running: the service calls the server itself
        VideoCalls.callStates.clear();
        ReflectionHelpers.setStaticField(VoIPService.class, "sSharedInstance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        server = new InvitationServer();
        server.start();
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.destroy();
        server.stop(1000);
    }

    /** Stores the call token for infobase ib1 as the app does: through the secure storage, while the app runs. */
    private void storeToken(String server) {
        App.sActivity = Robolectric.buildActivity(App.class).get();
        Biometrics.beginPutData("ECS/TokenForInfobase",
                "[{\"infobaseId\":\"ib1\",\"token\":\"tok\",\"server\":\"" + server + "\"}]", 0, 0, 1);
        App.sActivity = null;
    }

    private VoIPService startPushCall() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoIPService.class)
                .putExtra(VoIPService.CALL_TYPE_EXTRA, VoIPService.PUSH_INCOMING_CALL_TYPE)
                .putExtra(VoIPService.CALL_ID_EXTRA, "conf1")
                .putExtra(VoIPService.USERNAME_EXTRA, "Alice")
                .putExtra(VoIPService.IB_ID_EXTRA, "ib1");
        controller = Robolectric.buildService(VoIPService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private static int notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().size();
    }

    @Test
    public void activeInvitationRingsAndItsRevocationEndsTheCallAsMissed() throws Exception {
        storeToken("http://127.0.0.1:" + server.getPort());
        VoIPService service = startPushCall();

        waitFor(() -> VideoCalls.findCallState("conf1") == CallEvent.INCOMING_REPORTED);
        assertTrue(server.received.get(0).startsWith("42[\"authenticate\""));
        assertTrue(server.received.get(0).contains("\"token\":\"tok\""));
        assertTrue(server.received.get(0).contains("\"clientType\":\"MOBILE\""));
        assertTrue(server.received.get(1).startsWith("42[\"subscribeInvitation\""));

        server.notify("REVOKED");
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(CallEvent.NOT_FOUND, VideoCalls.findCallState("conf1"));
        assertEquals(1, notifications());
    }

    @Test
    public void declinedPushCallRejectsTheInvitation() throws Exception {
        storeToken("http://127.0.0.1:" + server.getPort());
        VoIPService service = startPushCall();
        waitFor(() -> VideoCalls.findCallState("conf1") == CallEvent.INCOMING_REPORTED);

        // the notification's decline action reaches VoIPActionsReceiver
        RuntimeEnvironment.getApplication().sendBroadcast(
                service.createActionIntent(com.e1c.mobile.videocalls.CallAction.eDeclineCall));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> server.received.size() == 3);
        assertTrue(server.received.get(2), server.received.get(2).matches(
                "42\\[\"rejectInvitation\",\\{\"correlationId\":\"\\d+\"},\\{\"invitationId\":\"inv1\"}]"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pushCallWithoutAStoredTokenIsMissed() {
        VoIPService service = startPushCall();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(CallEvent.NOT_FOUND, VideoCalls.findCallState("conf1"));
        assertEquals(1, notifications());
    }
}
