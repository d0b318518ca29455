/*
 * Fetches the Firebase messaging token synchronously and caches it under "googledevicepushtoken"
 * through NotificationTextHelper. When fetching fails or returns nothing, the cached value is
 * returned instead. hasPushToken reads only that cache.
 */
package com.e1c.mobile.google;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import helpers.NotificationTextHelper;

public class DevicePushTokenGetter {
    @androidx.annotation.Keep
    public DevicePushTokenGetter() {}

    @androidx.annotation.Keep
    public static String getPushToken(android.content.Context context) {
        String tokenResult = null;
        try {
            FirebaseMessaging instance = FirebaseMessaging.getInstance();
            // The token task is awaited on this thread. Any exception along the way is printed
            // and leaves tokenResult null.
            tokenResult = Tasks.await(instance.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh, nonempty token overwrites the cache. A null or empty token falls back to the
        // last stored value, which may itself be null.
        if (tokenResult != null && !tokenResult.isEmpty()) {
            NotificationTextHelper.save(context, "googledevicepushtoken", tokenResult, true);
        } else {
            tokenResult = NotificationTextHelper.load(context, "googledevicepushtoken");
        }
        return tokenResult;
    }
    @androidx.annotation.Keep
    public static boolean hasPushToken(android.content.Context context) {
        String tokenResult = NotificationTextHelper.load(context, "googledevicepushtoken");
        // Only the cache is checked, so this stays false until a token has been saved here or by
        // PushNotificationReceiver.onNewToken.
        return tokenResult != null && !tokenResult.isEmpty();
    }
}
