/*
 * Builds and posts status-bar notifications for incoming push payloads, and keeps Android
 * notification channels matched to the wanted sound and vibration. showPushNotification parses the
 * payload map, picks channel 1, 2 or 3 from keys in its JSON "data", and sends call pushes to
 * VoIPService on API 26+. Other pushes go to the native handler, and then postNotification runs if
 * the app is not visible or the native call failed. postNotification resolves a channel through
 * getChannelId, the "notifications" preferences and getOrCreateChannel. Those preferences map each
 * base channel id to the versioned id in current use, and every part of this class reads the same
 * mapping.
 */
package com.e1c.mobile.common;

import akcl.dev.grm.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Keep;

import com.app.mobile.App;
import com.e1c.mobile.videocalls.VoIPService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import helpers.NotificationTextHelper;

import channels.NotificationChannelHelper;

import org.json.JSONException;
import org.json.JSONObject;

import Enums.IntEnumLookup;

public class NotificationUtils {

    /**
     * Returns a channel whose sound, vibration and name match the request, creating it or
     * replacing it as needed. Android does not let an app change a channel's sound or vibration
     * after creation, so a changed setting means deleting the channel and creating one under a new
     * id. That new id is stored in preferences under the base id.
     */
    public static NotificationChannel getOrCreateChannel(Context context, NotificationManager notificationManager, int channelId, String sound, boolean vibrate) {
        Uri existingSound = null;
        AudioAttributes existingAttributes = null;
        long[] existingVibration = null;
        SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        String fallbackId = getChannelId(channelId, sound, vibrate);
        // The stored value is the versioned id from an earlier recreation; when nothing is stored,
        // the base id from getChannelId is used unchanged.
        String resolvedChannelId = sharedPreferences.getString(fallbackId, fallbackId);

        NotificationChannel systemChannel = notificationManager.getNotificationChannel(resolvedChannelId);
        String channelName = context.getString(R.string.NOTIFICATION_CHANNEL_NAME_DEFAULT);
        // Takes the name, sound, attributes and vibration from the live channel so they can be
        // compared against the wanted values below.
        if (systemChannel != null) {
            channelName = systemChannel.getName().toString();
            existingSound = systemChannel.getSound();
            existingAttributes = systemChannel.getAudioAttributes();
            existingVibration = systemChannel.getVibrationPattern();
        }

        Uri desiredSound = getSoundUri(context, channelId, sound);
        AudioAttributes audioAttributes = null;
        if (desiredSound != null) {
            audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
        }

        // For channel 1 and 2 the vibration is taken from the live channel, so only the calls
        // channel can cause a vibration mismatch.
        long[] vibration = existingVibration;
        String newChannelName = channelName;
        if (channelId == 2) {
            newChannelName = context.getString(R.string.NOTIFICATION_CHANNEL_NAME_MESSAGES);
        }
        else if (channelId == 3) {
            newChannelName = context.getString(R.string.NOTIFICATION_CHANNEL_NAME_CALLS);
            // Five repeats of a 500 ms pause followed by 1000 ms of vibration; with vibrate false
            // the pattern is null and setVibrationPattern is skipped below.
            vibration = vibrate ? new long[] { 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000 } : null;
        }

        NotificationChannel channel = null;
        boolean isNewChannel = false;
        if (systemChannel == null) {
            channel = NotificationChannelHelper.createChannel(resolvedChannelId, newChannelName);
            // Audio attributes are passed only when there is a sound; a null sound gives a silent
            // channel.
            channel.setSound(desiredSound, (desiredSound == null ? null : (audioAttributes == null ? new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build() : audioAttributes)));
            if (vibration != null) {
                channel.setVibrationPattern(vibration);
            }
            NotificationChannelHelper.configureChannel(channel);

            notificationManager.createNotificationChannel(channel);
        }
        else if (
                (!(channelId == 2 || channelId == 3) && ((!Objects.equals(existingSound, desiredSound)) | !Objects.equals(existingAttributes, audioAttributes))) |
                ((channelId == 2 || channelId == 3) && !Objects.equals(channelName, newChannelName)) |
                (!Arrays.equals(existingVibration, vibration))
        ) {
            isNewChannel = true;
        }
        else {
            // Nothing changed, so the live channel is returned as is.
            channel = systemChannel;
        }

        if (isNewChannel) {
            notificationManager.deleteNotificationChannel(resolvedChannelId);

            String newBaseChannelId = getChannelId(channelId, sound, vibrate);
            // The random suffix gives a never-used id, for example
            // "1c_mobile_channel_ecscalls_v_83125". Android would bring back a deleted channel's
            // old settings if the same id were created again.
            String randomChannelId = newBaseChannelId + "_v_" + randomNotificationId();
            // сохраняем идентификатор
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(newBaseChannelId, randomChannelId);
            edit.apply();

            channel = NotificationChannelHelper.createChannel(randomChannelId, newChannelName);
            channel.setSound(desiredSound, (desiredSound == null ? null : (audioAttributes == null ? new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build() : audioAttributes)));
            if (vibration != null) {
                channel.setVibrationPattern(vibration);
            }
            NotificationChannelHelper.configureChannel(channel);

            notificationManager.createNotificationChannel(channel);
        }

        return channel;
    }

    /**
     * Maps a sound name to a URI. For channels 2 and 3, any non-null name selects that channel's
     * fixed bundled file under platform_sounds. Otherwise null gives null, "default" gives the
     * system default notification sound, and any other name becomes a content URI under the app's
     * ".soundasset" authority in sounds/.
     */
    public static Uri getSoundUri(Context context, int channelId, String sound) {
        Uri soundUri = null;
        if (channelId == 2 && sound != null) {
            return Uri.parse("content://" + context.getPackageName() + ".soundasset/platform_sounds/newMessage.wav.mp3");
        }
        else if (channelId == 3 && sound != null) {
            return Uri.parse("content://" + context.getPackageName() + ".soundasset/platform_sounds/ringin.wav.mp3");
        }
        if (sound == null) {
            return null;
        }
        if (sound.compareTo("default") == 0) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        soundUri = Uri.parse("content://" + context.getPackageName() + ".soundasset/sounds/" + sound);
        return soundUri;
    }

    /**
     * Builds the base channel id. For example, (1, "default", true) gives
     * "1c_mobile_channel_default", (1, "bell.mp3", true) gives
     * "1c_mobile_channel_default_bell.mp3" and (1, null, true) gives "1c_mobile_channel_silent".
     * (2, null, false) gives "1c_mobile_channel_ecsmessages_silent_novibro". A channelId other
     * than 1, 2 or 3 throws NullPointerException.
     */
    public static String getChannelId(int channelId, String sound, boolean vibrate) {
        String baseChannelId = "1c_mobile_channel_";
        String suffix = "Default";
        switch (channelId) {
            case 1: suffix = "Default"; break;
            case 2: suffix = "EcsMessages"; break;
            case 3: suffix = "EcsCalls"; break;
            default: throw new NullPointerException();
        }
        // The suffix is lower-cased, so "EcsCalls" becomes "ecscalls" in the id.
        baseChannelId += suffix.toLowerCase();
        if (channelId == 2 || channelId == 3) {
            // The user may silence these or turn off their vibration; each choice is its own channel.
            return baseChannelId + (sound == null ? "_silent" : "") + (vibrate ? "" : "_novibro");
        }
        // Channel 1 ignores vibrate, and all its silent variants share one id.
        if (sound == null) {
            return "1c_mobile_channel_silent";
        }
        if (sound.compareTo("default") == 0) {
            return baseChannelId;
        }
        return baseChannelId + "_" + sound;
    }

    /**
     * Scales a float in [0, 1) by Integer.MAX_VALUE and adds 1, so a draw of 0 still gives 1. The
     * result serves as a notification id, a PendingIntent request code and a channel-id suffix.
     */
    public static int randomNotificationId() {
        Random random = new Random();
        return 1 + (int)(random.nextFloat() * ((float)Integer.MAX_VALUE));
    }

    /**
     * An empty map returns at once. The map values are cast to String, so each key that is present
     * must hold a String.
     */
    public static void showPushNotification(Context context, Map data) {
        if (data.keySet().isEmpty()) {
            return;
        }

        String text = (String)data.get("text");
        // A localized text or title from the helper overrides the plain field when it is non-null.
        String localText = NotificationTextHelper.getLocalizedText(context, (String)data.get("localText"));
        if (localText != null) {
            text = localText;
        }
        String infoBaseID = (String)data.get("base");
        if (infoBaseID == null) {
            infoBaseID = "";
        }
        String title = (String)data.get("title");
        String localTitle = NotificationTextHelper.getLocalizedText(context, (String)data.get("localTitle"));
        if (localTitle != null) {
            title = localTitle;
        }
        if (title == null) {
            title = NotificationTextHelper.getDefaultTitle(context);
        }

        String noticeData = (String)data.get("data");
        if (noticeData == null) {
            noticeData = "";
        }
        String sound = (String)data.get("sound");
        String badge = (String)data.get("badge");
        int number = 0;
        // A badge that is not an integer leaves the count at 0, and postNotification then sets no
        // number.
        if (badge != null) {
            try {
                number = Integer.parseInt(badge);
            } catch (NumberFormatException e) {
            }
        }
        int randomId = NotificationUtils.randomNotificationId();

        JSONObject jsonData = null;
        try {
            // When "data" is empty or not valid JSON, jsonData stays null and the push uses
            // channel 1.
            jsonData = new JSONObject(noticeData);
        } catch (JSONException e) {
        }
        int channelId = 1;
        if (jsonData != null && jsonData.has("conversationId")) {
            channelId = 2;
        }
        // conferenceId is checked after conversationId, so a payload with both keys goes to the
        // calls channel.
        if (jsonData != null && jsonData.has("conferenceId")) {
            channelId = 3;
        }
        // On API 26+ an incoming call starts VoIPService and returns without posting a
        // notification. If that throws, for example when conferenceId is not a string, the push
        // falls through to the ordinary path.
        if (Build.VERSION.SDK_INT >= 26 && channelId == 3) {
            try {
                String action = "push_incoming";
                String id = jsonData.getString("conferenceId");
                android.content.Intent intent = new android.content.Intent(context, VoIPService.class);
                intent.putExtra("type", action);
                intent.putExtra("callId", id);
                intent.putExtra("userName", text);
                intent.putExtra("infobaseId", infoBaseID);
                context.startService(intent);
                return;
            } catch (Throwable e) {
            }
        }

        // A push with null or empty text shows nothing.
        if (text != null && !text.isEmpty()) {
            boolean vibration = true;
            // For calls and messages, the user's sound and vibration switches (default true)
            // override the payload: sound becomes null when muted. That choice also selects a
            // different channel id in getChannelId.
            if (channelId == 3) {
                SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
                if (!preferences.getBoolean("ecsvideosound", true)) {
                    sound = null;
                }
                vibration = preferences.getBoolean("ecsvideovibro", true);
            }
            else if (channelId == 2) {
                SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
                if (!preferences.getBoolean("ecsntfsound", true)) {
                    sound = null;
                }
                vibration = preferences.getBoolean("ecsntfvibro", true);
            }
            boolean unhandled = true;
            Class appclass = null;
            try {
                // Reading a static field makes App load; if that throws, appclass stays null and
                // the visibility check is skipped.
                int dummy = App.deviceOrientation;
                appclass = App.class;
            } catch (Throwable throwable) {
            }

            boolean isActive = false;
            if (appclass != null) {
                try {
                    // Reads the static sActivity field and calls its isActive method by
                    // reflection. A visible activity means the native side can present the push
                    // itself.
                    Field sActivityField = appclass.getDeclaredField("sActivity");
                    sActivityField.setAccessible(true);
                    Object sActivity = sActivityField.get(null);
                    if (sActivity != null) {
                        Method isVisibleMethod = appclass.getDeclaredMethod("isActive", (Class[])null);
                        isVisibleMethod.setAccessible(true);
                        Boolean isVisible = (Boolean)isVisibleMethod.invoke(sActivity, (Object[])null);
                        if (isVisible != null && isVisible) {
                            isActive = true;
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            boolean doesPrintNotice = !isActive;

            try {
                // The native handler gets showNotice = !isActive. If the call throws, the
                // notification is posted anyway, and unhandled stays true so the intent carries
                // the full payload.
                NotificationUtils.NativeProcessNotification(infoBaseID, text, title, noticeData, false, doesPrintNotice);
                unhandled = false;
            } catch (Throwable throwable) {
                doesPrintNotice = true;
            }

            if (doesPrintNotice) {
                Intent intent = new Intent(context, appclass);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The payload extras are added when the native side did not handle the push, or
                // for message and call pushes, so the activity can act on them when tapped.
                if (unhandled || channelId == 2 || channelId == 3) {
                    intent.putExtra("text", text);
                    intent.putExtra("title", title);
                    intent.putExtra("base", infoBaseID);
                    intent.putExtra("data", noticeData);
                    intent.putExtra("local", false);
                    intent.putExtra("runid", randomId);
                }
                int flags = 0;
                if (Build.VERSION.SDK_INT >= 23) {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }
                // Using randomId as the request code keeps each notification's PendingIntent
                // separate, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
                // one.
                PendingIntent pIntent = PendingIntent.getActivity(context, randomId, intent, flags);
                NotificationUtils.postNotification(context, text, title, sound, number, infoBaseID, pIntent, randomId, channelId, noticeData, vibration);
            }
        }
    }
    
    @Keep
    public native static void NativeProcessNotification(String infoBaseId, String message, String title, String body, boolean local, boolean showNotice);
    
    /**
     * Resolves drawables by name at run time; getIdentifier returns 0 when a name is missing. The
     * large icon is optional, and the small icon falls back from "pushsmallicon" to "icon".
     */
    public static void applyNotificationIcons(Context context, Notification.Builder builder) {
        int id = 0;

        id = context.getResources().getIdentifier("pushlargeicon", "drawable", context.getPackageName());
        if(id != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), id));
        }
        id = context.getResources().getIdentifier("pushsmallicon", "drawable", context.getPackageName());
        if(id != 0) {
            builder.setSmallIcon(id);
        }
        else{
            id = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
            if(id != 0)
                builder.setSmallIcon(id);
        }
    }

    /**
     * Posts one notification under id runID. On API 26+ sound and vibration come from the channel.
     * Below that they are set on the builder from sound and vibrate.
     */
    public static void postNotification(
            Context context,
            String text,
            String title,
            String sound,
            int number,
            String infoBaseID,
            PendingIntent intent,
            int runID,
            int channelId,
            String data,
            boolean vibrate
    ) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
                // A stored version below 18, including 0 when the key is missing, runs a one-time
                // pass. It calls getOrCreateChannel with "default" sound and vibration for each
                // value from IntEnumLookup.values(3), then saves 18 with a synchronous commit.
                float ver = prefs.getFloat("notificationchannelversion", 0);
                if(ver < 18) {
                    // работа с каналами
                    int[] vals = IntEnumLookup.values(3);
                    for(int v : vals) {
                        getOrCreateChannel(context, notificationManager, v,"default", true);
                    }
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putFloat("notificationchannelversion", 18);
                    edit.commit();
                }
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
            String fallbackId = NotificationUtils.getChannelId(channelId, sound, vibrate);
            String resolvedChannelId = sharedPreferences.getString(fallbackId, fallbackId);
            // An existing channel is used as found. getOrCreateChannel, with its mismatch checks,
            // runs only when the resolved id has no channel.
            NotificationChannel systemChannel = notificationManager.getNotificationChannel(resolvedChannelId);
            NotificationChannel channelObj = systemChannel;

            if (channelObj == null) {
                channelObj = getOrCreateChannel(context, notificationManager, channelId, sound, vibrate);
            }

            builder = NotificationChannelHelper.createBuilder(context, channelObj.getId());
        }
        else {
            builder = new Notification.Builder(context);

            // Before channels existed, a non-empty sound also raises the priority to high, so the
            // notification can alert.
            if(sound != null && !sound.isEmpty()) {
                if (sound.compareTo("default") == 0) {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }
                else {
                    builder.setSound(getSoundUri(context, channelId, sound));
                }
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            // Lights are always on; vibration and the default sound are added only when asked for.
            int defaults = Notification.DEFAULT_LIGHTS;
            if (vibrate) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (sound != null && sound.compareTo("default") == 0) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            builder.setDefaults(defaults);
        }
        Notification.BigTextStyle style = new Notification.BigTextStyle();

        NotificationUtils.applyNotificationIcons(context, builder);

        // With a null title neither the collapsed nor the expanded view gets a title set.
        if (title != null) {
            style.setBigContentTitle(title);
            builder.setContentTitle(title);
        }
        style.bigText(text);
        builder.setContentText(text);

        if (intent != null) {
            builder.setContentIntent(intent);
        }
        if (number > 0) {
            builder.setNumber(number);
        }
        builder.setStyle(style);

        // Auto-cancel removes the notification once its content intent is tapped.
        builder.setAutoCancel(true);
        builder.setTicker(text);
        builder.setShowWhen(true);

        if (Build.VERSION.SDK_INT >= 23) {
            // The payload and infobase id are attached as extras, so the posted notification keeps
            // them.
            Bundle bundle = new Bundle();
            if (data != null && !data.isEmpty()) {
                bundle.putString("data", data);
            }
            if (infoBaseID != null) {
                bundle.putString("base", infoBaseID);
            }
            builder.setExtras(bundle);

            // удаляем самые старые уведомления сверх лимита
            try {
                StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                // With 50 active notifications, removeCount is 2, and entries 0 and 1 of the
                // returned array are cancelled before the new one is posted. With 48 or fewer, the
                // loop does not run.
                int removeCount = activeNotifications.length - 48;
                for (int index = 0; index < removeCount; ++index) {
                    StatusBarNotification statusNotification = activeNotifications[index];
                    notificationManager.cancel(statusNotification.getTag(), statusNotification.getId());
                }
            } catch (Exception e) {
            }
        }

        Notification notification = builder.build();
        // A repeated runID would replace the earlier notification, which is why callers pass a
        // random id.
        notificationManager.notify(runID, notification);

        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            // The timed partial wake lock keeps the CPU running for 5000 ms and is released
            // automatically when the timeout ends; failures are ignored so posting is not
            // affected.
            wakeLock.acquire(5000);
        } catch (Exception e) {
        }
    }
}
