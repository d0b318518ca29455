package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.app.mobile.App;
import com.e1c.mobile.common.NotificationUtilsTest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationUtilsTest.Engine.class)
public class PushNotificationReceiverTest {
    private PushNotificationReceiver receiver;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        NotificationUtilsTest.Engine.reset();
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        receiver = Robolectric.buildService(PushNotificationReceiver.class).create().get();
        manager = (NotificationManager) receiver.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Bundle push() {
        Bundle bundle = new Bundle();
        bundle.putString("base", "ib1");
        bundle.putString("data", "{\"doc\":7}");
        bundle.putString("google.message_id", "m1");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Shop");
        bundle.putString("gcm.n.body", "Invoice paid");
        return bundle;
    }

    private static RemoteMessage message() {
        return new RemoteMessage(push());
    }

    @Test
    public void c2dmBroadcastReachesTheServiceAndShowsThePush() throws Exception {
        // Play services deliver a high-priority message to the app's receiver, which starts the service.
        receiver.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(receiver.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtras(push()));
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(receiver.getApplication()).getNextStartedService()) != null
                && started[0].getComponent() != null);
        assertEquals(PushNotificationReceiver.class.getName(), started[0].getComponent().getClassName());

        Robolectric.buildService(PushNotificationReceiver.class, started[0]).create().startCommand(0, 1);
        waitFor(() -> shadowOf(manager).size() > 0);
        assertEquals("[ib1, Invoice paid, Shop, {\"doc\":7}, false, true]",
                java.util.Arrays.toString(NotificationUtilsTest.Engine.lastCall));
        assertEquals("Shop", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void firebaseMessageIsShownWithItsNotificationTexts() {
        receiver.onMessageReceived(message());

        assertEquals("[ib1, Invoice paid, Shop, {\"doc\":7}, false, true]",
                java.util.Arrays.toString(NotificationUtilsTest.Engine.lastCall));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Shop", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Invoice paid", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void messageIsIgnoredWhileAnotherPushServiceIsInUse() {
        receiver.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit()
                .putString("actual_token_type", "hmsdevicepushtoken").commit();
        receiver.onMessageReceived(message());

        assertNull(NotificationUtilsTest.Engine.lastCall);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void firebaseStartsFromTheManifestAndTheEngineGetsTheCachedToken() throws Exception {
        assertEquals("REPLACE_WITH_THE_APPS_OWN_FIREBASE_APP_ID", FirebaseApp.getInstance().getOptions().getApplicationId());
        receiver.onNewToken("fcm-token-1");
        // The engine asks off the main thread; the placeholder ids fail the request, the cache answers.
        FutureTask<String> token = new FutureTask<>(() -> DevicePushTokenGetter.getPushToken(receiver));
        new Thread(token).start();
        assertEquals("fcm-token-1", token.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void newTokenIsCachedForTheEngine() {
        assertFalse(DevicePushTokenGetter.hasPushToken(receiver));
        receiver.onNewToken("fcm-token-1");

        assertTrue(DevicePushTokenGetter.hasPushToken(receiver));
        assertEquals("fcm-token-1", DevicePushTokenGetter.getPushToken(receiver));
        assertEquals("fcm-token-1", receiver.getSharedPreferences("notifications", Context.MODE_PRIVATE)
                .getString("googledevicepushtoken", null));
        assertNull("a new token does not pick the push service",
                receiver.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("actual_token_type", null));
    }
}
