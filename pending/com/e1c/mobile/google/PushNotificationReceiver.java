/*
 * Handles Firebase messages and tokens. c turns a message into a flat string map of its data plus
 * title and text, and passes it to NotificationUtils.showPushNotification. d stores new tokens
 * under the same key that DevicePushTokenGetter reads. Messages are ignored unless the
 * "actual_token_type" preference, which defaults to "googledevicepushtoken", selects this source.
 */
package com.e1c.mobile.google;

import android.os.Bundle;

import com.e1c.mobile.common.NotificationUtils;

import g6.i;
import g6.q_2;
import g6.u_2;

import java.util.HashMap;

import notification.NotificationTextHelper;

import s.e_2;

public class PushNotificationReceiver extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public final void c(u_2 message) {
        if (!getSharedPreferences("notifications", android.content.Context.MODE_PRIVATE)
                .getString("actual_token_type", "googledevicepushtoken").equals("googledevicepushtoken"))
            return;
        i notification;
        Bundle bundle = message.a;
        e_2 data = message.b;
        // When message.b is null, the data map is built from the raw bundle and cached on the
        // message. Only String values are kept, and keys starting with "google." or "gcm.", plus
        // "from", "message_type" and "collapse_key", are dropped.
        if (data == null) {
            e_2 tmp = new e_2(0);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String strValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") &&
                            !key.equals("message_type") && !key.equals("collapse_key"))
                        tmp.put(key, strValue);
                }
            }
            data = tmp;
            message.b = data;
        }
        // The map is copied so title and text can be added without changing message.b. A data key
        // named "title" or "text" is overwritten when the notification carries that field.
        HashMap map = new HashMap<>(data);
        notification = message.c;
        // When q_2.m(bundle) is true, the notification is built from the bundle and cached in
        // message.c.
        if (notification == null && q_2.m(bundle)) {
            notification = new i(new q_2(0, bundle));
            message.c = notification;
        }
        if (notification != null) {
            String name = (String) notification.a;
            if (name != null)
                map.put("title", name);
            String body = (String) notification.b;
            if (body != null)
                map.put("text", body);
        }
        NotificationUtils.showPushNotification(this, map);
    }

    @Override
    public final void d(String token) {
        // Empty tokens are ignored. The save passes false here, while getPushToken passes true.
        if (!token.isEmpty())
            NotificationTextHelper.save(this, "googledevicepushtoken", token, false);
    }
}
