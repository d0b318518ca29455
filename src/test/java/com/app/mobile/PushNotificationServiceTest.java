package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.e1c.mobile.common.NotificationUtils;
import com.e1c.mobile.common.NotificationUtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationUtilsTest.Engine.class)
public class PushNotificationServiceTest {
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        NotificationUtilsTest.Engine.reset();
    }

    @Test
    public void tappedPushReachesTheEngineWhenTheAppStarts() {
        Context context = RuntimeEnvironment.getApplication();
        // A push that came while the engine was not loaded: its notification carries it.
        NotificationUtilsTest.Engine.missing = true;
        Map<String, String> push = new HashMap<>();
        push.put("text", "Invoice paid");
        push.put("title", "Shop");
        push.put("base", "ib1");
        push.put("data", "{\"doc\":7}");
        NotificationUtils.showPushNotification(context, push);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        NotificationUtilsTest.Engine.reset();
        PushNotificationService.handleIntent(tap);
        assertEquals("[ib1, Invoice paid, Shop, {\"doc\":7}, false, true]",
                Arrays.toString(NotificationUtilsTest.Engine.lastCall));
    }

    @Test
    public void startIntentWithoutAPushIsIgnored() {
        PushNotificationService.handleIntent(new Intent(Intent.ACTION_MAIN));
        PushNotificationService.handleIntent(new Intent().putExtra("text", "x"));
        PushNotificationService.handleIntent(null);
        assertNull(NotificationUtilsTest.Engine.lastCall);
    }
}
