/*
 * Finishes a notification channel according to variant. Variant 0 sets a sound with
 * voice-communication attributes on the ring stream, then applies defaults, vibration and public
 * lockscreen visibility. Variant 1 clears the sound and applies defaults. Any other variant
 * returns the channel unchanged. The constructor forwards id, name, importance and the sound flag
 * to NotificationChannelSpec.
 */
package com.e1c.mobile.videocalls;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.media.AudioManager;

import compat.NotificationBuilderHelper;

public final class ChannelConfigurator extends NotificationChannelSpec {
  public final int variant;

  public ChannelConfigurator(String channelId, String channelName, int importance, boolean soundEnabled, int variant) {
    super(channelId, channelName, importance, soundEnabled);
    this.variant = variant;
  }

  @Override
  public final NotificationChannel configureChannel(NotificationChannel notificationChannel) {
    switch (this.variant) {
      case 0:
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_RING).setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build();
        // An exception from setSound is swallowed, so the defaults, vibration and lockscreen
        // settings are still applied.
        try {
          NotificationBuilderHelper.setSound(notificationChannel, attributes);
        } catch (Exception e) {
        }
        NotificationBuilderHelper.applyDefaults(notificationChannel);
        NotificationBuilderHelper.enableVibration(notificationChannel);
        NotificationBuilderHelper.setPublicLockscreen(notificationChannel);
        return notificationChannel;

      case 1:
        NotificationBuilderHelper.clearSound(notificationChannel);
        NotificationBuilderHelper.applyDefaults(notificationChannel);
        return notificationChannel;

      default:
        return notificationChannel;
    }
  }
}
