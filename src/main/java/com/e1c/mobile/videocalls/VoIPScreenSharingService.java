/*
 * A CallService that can enter the foreground with a silent notification. Its title and text come
 * from string resources, and NotificationUtils sets its icons.
 */
package com.e1c.mobile.videocalls;

import akcl.dev.grm.R;

import android.os.Build;

import androidx.annotation.Keep;

import com.e1c.mobile.common.NotificationUtils;

@Keep
public class VoIPScreenSharingService extends CallService {
    /**
     * Fixed id, so calling startForeground again updates the same notification instead of adding
     * another.
     */
    private static final int SCREEN_SHARING_NOTIFICATION = 0x70000004;

    private android.app.Notification buildScreenNotification() {
        String title = getString(R.string.LOC_ECS_CALL);
        String text = getString(R.string.LOC_ECS_CALL_SHARING);

        final android.app.Notification.Builder builder =
            new android.app.Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setSound(null, null);

        // On API 26 and later the builder gets the ongoing call channel; only the older branch calls
        // setPriority.
        if( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O ) {
            compat.NotificationBuilderHelper.setOngoingCallChannel(builder);
        }
        else builder.setPriority(
            android.app.Notification.PRIORITY_LOW
        );

        NotificationUtils.applyNotificationIcons( this, builder );

        return builder.build();
    }

    public void startForeground() {
        this.startForeground( SCREEN_SHARING_NOTIFICATION, buildScreenNotification());
    }
}
