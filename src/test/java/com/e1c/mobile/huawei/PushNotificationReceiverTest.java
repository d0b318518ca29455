package com.e1c.mobile.huawei;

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
import com.huawei.hms.push.RemoteMessage;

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
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        NotificationUtilsTest.Engine.reset();
        receiver = Robolectric.buildService(PushNotificationReceiver.class).create().get();
        manager = (NotificationManager) receiver.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static final RemoteMessage MESSAGE =
            new RemoteMessage("{\"text\":\"Invoice paid\",\"title\":\"Shop\",\"base\":\"ib1\",\"badge\":\"4\"}");

    @Test
    public void hmsMessageJsonIsShown() {
        receiver.onMessageReceived(MESSAGE);

        assertEquals("[ib1, Invoice paid, Shop, , false, true]",
                java.util.Arrays.toString(NotificationUtilsTest.Engine.lastCall));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Shop", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(4, n.number);
    }

    @Test
    public void messageIsIgnoredWhileAnotherPushServiceIsInUse() {
        receiver.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit()
                .putString("actual_token_type", "googledevicepushtoken").commit();
        receiver.onMessageReceived(MESSAGE);

        assertNull(NotificationUtilsTest.Engine.lastCall);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsStoredWithTheAppIdAndWithoutHmsTheEngineGetsIt() {
        assertFalse(DevicePushTokenGetter.hasPushToken(receiver));
        assertNull(DevicePushTokenGetter.getPushToken(receiver));

        // the app id is the placeholder of assets/agconnect-services.json
        receiver.onNewToken("hms-token");
        assertTrue(DevicePushTokenGetter.hasPushToken(receiver));
        assertEquals("hms-token;REPLACE_WITH_THE_APPS_OWN_AGC_APP_ID", DevicePushTokenGetter.getPushToken(receiver));
    }
}
