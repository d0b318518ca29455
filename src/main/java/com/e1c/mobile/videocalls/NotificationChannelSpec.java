package com.e1c.mobile.videocalls;

import android.app.NotificationChannel;

/** What VoIPService needs to create one of its notification channels. */
public abstract class NotificationChannelSpec {
    public final String channelId;
    public final String channelName;
    public final int importance;
    public final boolean soundEnabled;

    public NotificationChannelSpec(String channelId, String channelName, int importance, boolean soundEnabled) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.importance = importance;
        this.soundEnabled = soundEnabled;
    }

    public abstract NotificationChannel configureChannel(NotificationChannel channel);
}
