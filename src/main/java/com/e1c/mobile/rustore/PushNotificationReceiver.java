/*
 * Receives RuStore push messages and tokens. A message becomes a flat string map of its data plus
 * the notification's title and body (as "title" and "text") and goes to
 * NotificationUtils.showPushNotification, but only while the "actual_token_type" preference,
 * which defaults to "rustoredevicepushtoken", selects this source. New tokens are stored under the
 * key DevicePushTokenGetter reads.
 */
package com.e1c.mobile.rustore;

import com.e1c.mobile.common.NotificationUtils;

import java.util.HashMap;

import helpers.NotificationTextHelper;

import ru.rustore.sdk.pushclient.messaging.model.Notification;
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService;

public class PushNotificationReceiver extends RuStoreMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (!getSharedPreferences("notifications", MODE_PRIVATE)
                .getString("actual_token_type", "rustoredevicepushtoken").equals("rustoredevicepushtoken"))
            return;
        HashMap values = new HashMap<>(message.getData());
        Notification notification = message.getNotification();
        if (notification != null) {
            String title = notification.getTitle();
            if (title != null)
                values.put("title", title);
            String text = notification.getBody();
            if (text != null)
                values.put("text", text);
        }
        NotificationUtils.showPushNotification(this, values);
    }

    @Override
    public void onNewToken(String token) {
        if (token != null && !token.isEmpty())
            NotificationTextHelper.save(this, "rustoredevicepushtoken", token, false);
    }
}
