/*
 * Handles Firebase messages and tokens. onMessageReceived turns a message into a flat string map of
 * its data plus title and text, and passes it to NotificationUtils.showPushNotification. onNewToken
 * stores new tokens under the same key that DevicePushTokenGetter reads. Messages are ignored
 * unless the "actual_token_type" preference, which defaults to "googledevicepushtoken", selects
 * this source.
 */
package com.e1c.mobile.google;

import com.e1c.mobile.common.NotificationUtils;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import helpers.NotificationTextHelper;

public class PushNotificationReceiver extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        if (!getSharedPreferences("notifications", android.content.Context.MODE_PRIVATE)
                .getString("actual_token_type", "googledevicepushtoken").equals("googledevicepushtoken"))
            return;
        RemoteMessage.Notification notification;
        // getData holds only the message's String values; keys starting with "google." or "gcm.",
        // plus "from", "message_type" and "collapse_key", are left out.
        Map<String, String> data = message.getData();
        // The map is copied so title and text can be added without changing the message's data. A
        // data key named "title" or "text" is overwritten when the notification carries that field.
        HashMap map = new HashMap<>(data);
        notification = message.getNotification();
        if (notification != null) {
            String name = notification.getTitle();
            if (name != null)
                map.put("title", name);
            String body = notification.getBody();
            if (body != null)
                map.put("text", body);
        }
        NotificationUtils.showPushNotification(this, map);
    }

    @Override
    public final void onNewToken(String token) {
        // Empty tokens are ignored. The save passes false here, while getPushToken passes true.
        if (!token.isEmpty())
            NotificationTextHelper.save(this, "googledevicepushtoken", token, false);
    }
}
