package com.e1c.mobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;

import com.app.mobile.App;
import com.e1c.mobile.videocalls.VoIPService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationUtilsTest.Engine.class)
public class NotificationUtilsTest {
    /** Records the engine's NativeProcessNotification calls; throws as a missing engine does when told to. */
    @Implements(value = NotificationUtils.class, isInAndroidSdk = false)
    public static class Engine {
        public static Object[] lastCall;
        public static boolean missing;

        @Implementation
        protected static void NativeProcessNotification(String base, String text, String title, String data,
                boolean local, boolean showNotice) {
            if (missing) {
                throw new UnsatisfiedLinkError("no engine");
            }
            lastCall = new Object[] {base, text, title, data, local, showNotice};
        }

        public static void reset() {
            lastCall = null;
            missing = false;
        }
    }

    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        Engine.reset();
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Map<String, String> push(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Notification onlyNotification() {
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushWhileTheAppIsClosedGoesToTheEngineAndIsPosted() {
        NotificationUtils.showPushNotification(context,
                push("text", "Invoice paid", "base", "ib1", "data", "{\"doc\":7}", "badge", "3"));

        assertEquals("engine gets it and is told to show nothing itself",
                "[ib1, Invoice paid, Mobile, {\"doc\":7}, false, true]", java.util.Arrays.toString(Engine.lastCall));
        Notification n = onlyNotification();
        assertEquals("1c_mobile_channel_silent", n.getChannelId());
        assertEquals("Mobile", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Invoice paid", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, n.number);
        assertEquals("ib1", n.extras.getString("base"));
        assertEquals("{\"doc\":7}", n.extras.getString("data"));
        assertNotNull(n.getSmallIcon());
        Intent tap = tapIntent(n);
        assertEquals(App.class.getName(), tap.getComponent().getClassName());
        assertNull("the engine already has the push", tap.getStringExtra("text"));
        // The first post sets up the three channel kinds and the silent one it needs.
        assertNotNull(manager.getNotificationChannel("1c_mobile_channel_default"));
        assertNotNull(manager.getNotificationChannel("1c_mobile_channel_ecsmessages"));
        assertNotNull(manager.getNotificationChannel("1c_mobile_channel_ecscalls"));
        assertEquals(18f, context.getSharedPreferences("notifications", 0).getFloat("notificationchannelversion", 0), 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushWithoutTheEngineCarriesItsTextInTheTapIntent() {
        Engine.missing = true;
        NotificationUtils.showPushNotification(context,
                push("text", "Hello", "localTitle", "NOTIFICATION_CHANNEL_NAME_MESSAGES", "base", "ib1", "sound", "default"));

        Notification n = onlyNotification();
        assertEquals("1c_mobile_channel_default", n.getChannelId());
        assertEquals("Messages", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = tapIntent(n);
        assertEquals("Hello", tap.getStringExtra("text"));
        assertEquals("Messages", tap.getStringExtra("title"));
        assertEquals("ib1", tap.getStringExtra("base"));
        assertEquals("", tap.getStringExtra("data"));
        assertFalse(tap.getBooleanExtra("local", true));
        assertTrue(tap.hasExtra("runid"));
    }

    @Test
    public void pushWhileTheAppIsActiveIsLeftToTheEngine() {
        App app = Robolectric.buildActivity(App.class).get();
        app.started = true;
        App.sActivity = app;
        NotificationUtils.showPushNotification(context, push("text", "Hi", "title", "T"));

        assertEquals(false, Engine.lastCall[5]);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void pushWithoutTextShowsNothing() {
        NotificationUtils.showPushNotification(context, push("title", "T", "data", "{}"));
        NotificationUtils.showPushNotification(context, push());

        assertNull(Engine.lastCall);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void callPushStartsTheCallService() {
        NotificationUtils.showPushNotification(context,
                push("text", "Alice", "base", "ib1", "data", "{\"conferenceId\":\"c42\"}"));

        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        assertNotNull(started);
        assertEquals(VoIPService.class.getName(), started.getComponent().getClassName());
        assertEquals("push_incoming", started.getStringExtra("type"));
        assertEquals("c42", started.getStringExtra("callId"));
        assertEquals("Alice", started.getStringExtra("userName"));
        assertEquals("ib1", started.getStringExtra("infobaseId"));
        assertNull(Engine.lastCall);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void messagePushUsesTheMessagesChannelAndKeepsItsText() throws Exception {
        NotificationUtils.showPushNotification(context,
                push("text", "New message", "title", "Bob", "sound", "default", "data", "{\"conversationId\":\"x\"}"));

        Notification n = onlyNotification();
        assertEquals("1c_mobile_channel_ecsmessages", n.getChannelId());
        NotificationChannel channel = manager.getNotificationChannel(n.getChannelId());
        assertEquals("Messages", channel.getName().toString());
        assertEquals(Uri.parse("content://akcl.dev.grm.soundasset/platform_sounds/newMessage.wav.mp3"), channel.getSound());
        // The system plays the sound through the app's sound asset provider
        try (AssetFileDescriptor sound = context.getContentResolver().openAssetFileDescriptor(channel.getSound(), "r")) {
            assertTrue(sound.getLength() > 0);
        }
        assertEquals("New message", tapIntent(n).getStringExtra("text"));
    }

    @Test
    public void ecsNotificationsTheUserSilencedNeitherSoundNorVibrate() {
        context.getSharedPreferences("notifications", 0).edit().putBoolean("ecsntfsound", false).commit();
        NotificationUtils.showPushNotification(context,
                push("text", "New message", "title", "Bob", "sound", "default", "data", "{\"conversationId\":\"x\"}"));
        NotificationChannel messages = manager.getNotificationChannel(onlyNotification().getChannelId());
        assertEquals("Messages", messages.getName().toString());
        assertNull(messages.getSound());

        // A call posted here when the call service can't start, with its vibration turned off
        NotificationUtils.postNotification(context, "Alice", "Call", "default", 0, "", null, 2, 3, "", false);
        NotificationChannel calls = manager.getNotificationChannel(shadowOf(manager).getNotification(2).getChannelId());
        assertEquals("Calls", calls.getName().toString());
        assertFalse(calls.shouldVibrate());
    }

    @Test
    public void channelSetupRecreatesAChannelWhoseSoundChanged() {
        // The user left the default channel silent; the setup brings back its sound under a new id.
        NotificationChannel old = new NotificationChannel("1c_mobile_channel_default", "Notifications",
                NotificationManager.IMPORTANCE_HIGH);
        old.setSound(null, null);
        manager.createNotificationChannel(old);

        NotificationUtils.postNotification(context, "t", "T", "default", 0, "", null, 1, 1, "", true);

        assertNull(manager.getNotificationChannel("1c_mobile_channel_default"));
        String newId = context.getSharedPreferences("notifications", 0).getString("1c_mobile_channel_default", null);
        assertTrue(newId, newId.startsWith("1c_mobile_channel_default_v_"));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                manager.getNotificationChannel(newId).getSound());
        assertEquals(newId, shadowOf(manager).getNotification(1).getChannelId());

        NotificationUtils.postNotification(context, "t", "T", "default", 0, "", null, 2, 1, "", true);
        assertEquals("the next post keeps the channel", newId, shadowOf(manager).getNotification(2).getChannelId());
    }

    @Test
    public void postingKeepsAtMost49Notifications() {
        PendingIntent none = null;
        for (int id = 1; id <= 52; id++) {
            NotificationUtils.postNotification(context, "t" + id, "T", null, 0, "", none, id, 1, "", true);
        }
        assertEquals(49, manager.getActiveNotifications().length);
    }
}
