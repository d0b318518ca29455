package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.e1c.mobile.common.NotificationUtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NotificationUtilsTest.Engine.class, LocalNotificationReceiverTest.EngineCheck.class})
public class LocalNotificationReceiverTest {
    /** PushNotificationService.NativeFake throws while the engine is not loaded. */
    @Implements(value = PushNotificationService.class, isInAndroidSdk = false)
    public static class EngineCheck {
        static boolean missing;

        @Implementation
        protected static void NativeFake() {
            if (missing) {
                throw new UnsatisfiedLinkError("no engine");
            }
        }
    }

    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        NotificationUtilsTest.Engine.reset();
        EngineCheck.missing = false;
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void deliver() {
        // Notification ids come from a Random seeded with the clock, which Robolectric holds still.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        context.sendBroadcast(new Intent(context, LocalNotificationReceiver.class)
                .putExtra("text", "Meeting at 10").putExtra("title", "Calendar").putExtra("base", "ib1")
                .putExtra("data", "{\"id\":5}").putExtra("badge", 2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localNotificationWhileTheAppIsClosedIsPostedForATapIntoTheApp() {
        deliver();

        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Calendar", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Meeting at 10", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.number);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(App.class.getName(), tap.getComponent().getClassName());
        assertEquals("Meeting at 10", tap.getStringExtra("text"));
        assertEquals("Calendar", tap.getStringExtra("title"));
        assertEquals("ib1", tap.getStringExtra("base"));
        assertEquals("{\"id\":5}", tap.getStringExtra("data"));
        assertTrue(tap.getBooleanExtra("local", false));
        assertNull(NotificationUtilsTest.Engine.lastCall);
    }

    @Test
    public void withTheAppRunningTheEngineGetsItAndOnlyAHiddenAppPostsIt() {
        App app = Robolectric.buildActivity(App.class).get();
        App.sActivity = app;

        app.started = true;
        deliver();
        assertEquals("[ib1, Meeting at 10, Calendar, {\"id\":5}, true, false]",
                Arrays.toString(NotificationUtilsTest.Engine.lastCall));
        assertEquals(0, shadowOf(manager).size());

        app.started = false;
        deliver();
        assertEquals(true, NotificationUtilsTest.Engine.lastCall[5]);
        assertEquals(1, shadowOf(manager).size());

        NotificationUtilsTest.Engine.reset();
        EngineCheck.missing = true;
        app.started = true;
        deliver();
        assertNull("no engine to call", NotificationUtilsTest.Engine.lastCall);
        assertEquals(2, shadowOf(manager).size());
    }
}
