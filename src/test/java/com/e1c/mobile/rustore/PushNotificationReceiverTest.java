package com.e1c.mobile.rustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.app.mobile.App;
import com.e1c.mobile.common.NotificationUtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import ru.rustore.sdk.pushclient.RuStorePushClient;
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationUtilsTest.Engine.class)
public class PushNotificationReceiverTest {
    private PushNotificationReceiver receiver;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        NotificationUtilsTest.Engine.reset();
        receiver = Robolectric.buildService(PushNotificationReceiver.class).create().get();
        manager = (NotificationManager) receiver.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static RemoteMessage message() {
        Map<String, String> data = new HashMap<>();
        data.put("base", "ib1");
        data.put("title", "overwritten");
        return new RemoteMessage(data, new ru.rustore.sdk.pushclient.messaging.model.Notification("Shop", "Invoice paid"));
    }

    @Test
    public void ruStoreMessageIsShownWithItsNotificationTexts() {
        receiver.onMessageReceived(message());

        assertEquals("[ib1, Invoice paid, Shop, , false, true]",
                java.util.Arrays.toString(NotificationUtilsTest.Engine.lastCall));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Shop", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void messageIsIgnoredWhileAnotherPushServiceIsInUse() {
        receiver.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit()
                .putString("actual_token_type", "googledevicepushtoken").commit();
        receiver.onMessageReceived(message());

        assertNull(NotificationUtilsTest.Engine.lastCall);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void appStartInitsThePushClientWithTheManifestsProjectId() {
        assertEquals("REPLACE_WITH_THE_APPS_OWN_RUSTORE_PROJECT_ID", RuStorePushClient.INSTANCE.projectId);
    }

    @Test
    public void newTokenIsWhatTheEngineGetsWithoutRuStore() {
        assertFalse(DevicePushTokenGetter.hasPushToken(receiver));
        receiver.onNewToken("rs-token-1");

        assertTrue(DevicePushTokenGetter.hasPushToken(receiver));
        assertEquals("rs-token-1", DevicePushTokenGetter.getPushToken(receiver));
    }
}
