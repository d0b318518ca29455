package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;

/** Notification and vibration calls of API 26 and above kept out of the callers' classes. */
public final class NotificationBuilderHelper {
    /** Channel of the multimedia tools' notifications (audio recording and playback in the background). */
    public static final String MULTIMEDIA_CHANNEL_ID = "1c_mobile_multimedia_channel";

    public static NotificationChannel createChannel() {
        return new NotificationChannel(MULTIMEDIA_CHANNEL_ID, "Acme Multimedia Channel", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void applyChannel(Notification.Builder builder) {
        builder.setChannelId(MULTIMEDIA_CHANNEL_ID);
    }

    /** The same 400 ms buzz that older systems get from Vibrator.vibrate(400). */
    public static VibrationEffect createVibrationEffect() {
        return VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    // Call notifications (VoIPService, VoIPScreenSharingService) and call audio routes.

    public static void prepareNotificationChannel() {
    }

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /** No channel sound: VoIPService rings with its own MediaPlayer and recreates channels that have one. */
    public static void setSound(NotificationChannel channel, android.media.AudioAttributes attributes) {
        channel.setSound(null, attributes);
    }

    public static void clearSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void applyDefaults(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void setPublicLockscreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void setIncomingCallChannel(Notification.Builder builder) {
        builder.setChannelId("1c_inc_call_channel");
    }

    public static void setOngoingCallChannel(Notification.Builder builder) {
        builder.setChannelId("1c_call_channel");
    }

    public static void setMissedCallChannel(Notification.Builder builder) {
        builder.setChannelId("1c_missed_call_channel");
    }

    public static void routeAudioToSpeaker(android.telecom.Connection connection) {
        connection.setAudioRoute(android.telecom.CallAudioState.ROUTE_SPEAKER);
    }

    public static void routeAudioToWiredHeadset(android.telecom.Connection connection) {
        connection.setAudioRoute(android.telecom.CallAudioState.ROUTE_WIRED_HEADSET);
    }

    public static void routeAudioToEarpiece(android.telecom.Connection connection) {
        connection.setAudioRoute(android.telecom.CallAudioState.ROUTE_EARPIECE);
    }

    public static void routeAudioToBluetooth(android.telecom.Connection connection) {
        connection.setAudioRoute(android.telecom.CallAudioState.ROUTE_BLUETOOTH);
    }
}
