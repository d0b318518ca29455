package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.app.mobile.App;
import com.e1c.mobile.common.NotificationUtilsTest;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        receiver = Robolectric.buildService(PushNotificationReceiver.class).create().get();
        manager = (NotificationManager) receiver.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static RemoteMessage message() {
        Bundle bundle = new Bundle();
        bundle.putString("base", "ib1");
        bundle.putString("data", "{\"doc\":7}");
        bundle.putString("google.message_id", "m1");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Shop");
        bundle.putString("gcm.n.body", "Invoice paid");
        return new RemoteMessage(bundle);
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
