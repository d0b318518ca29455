/*
 * Fetches the Firebase messaging token synchronously and caches it under "googledevicepushtoken"
 * through NotificationTextHelper. When fetching fails or returns nothing, the cached value is
 * returned instead. hasPushToken reads only that cache.
 */
package com.e1c.mobile.google;

import androidx.activity.p_2;

import com.google.firebase.messaging.FirebaseMessaging;

import dc.x_2;

import l4.h_2;

import l5.g_2;

import notification.NotificationTextHelper;

import coroutines.wrap.t_2;

public class DevicePushTokenGetter {
    @androidx.annotation.Keep
    public DevicePushTokenGetter() {}

    @androidx.annotation.Keep
    public static String getPushToken(android.content.Context context) {
        String tokenResult = null;
        try {
            t_2 storeReference = FirebaseMessaging.k;
            FirebaseMessaging instance;
            synchronized (FirebaseMessaging.class) {
                instance = FirebaseMessaging.getInstance(g_2.b());
            }
            h_2 completionSource = new h_2();
            // The token request is posted to the instance's executor together with
            // completionSource, and the result is read from completionSource's task through x_2.e.
            // Any exception along the way is printed and leaves tokenResult null.
            instance.f.execute(new p_2(13, instance, completionSource));
            tokenResult = (String) x_2.e(completionSource.a);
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
        // PushNotificationReceiver.d.
        return tokenResult != null && !tokenResult.isEmpty();
    }
}
