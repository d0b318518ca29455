/*
 * Supplies the HMS push token to callers, stored as "token;appId" under the "hmsdevicepushtoken"
 * key that PushNotificationReceiver also writes when a new token arrives. getPushToken asks HMS
 * for a fresh token and saves it; if that fails or yields nothing, it returns whatever was saved
 * last.
 */
package com.e1c.mobile.huawei;

import android.content.Context;

import androidx.annotation.Keep;

import com.huawei.hms.aaid.HmsInstanceId;

import java.util.ArrayList;
import java.util.HashMap;

import config.ServicesConfigReader;
import helpers.NotificationTextHelper;

public class DevicePushTokenGetter {

    @Keep
    public DevicePushTokenGetter() {}

    @Keep
    public static boolean hasPushToken(Context context) {
        // True only when a non-empty token was saved earlier; no HMS call is made.
        String savedToken = NotificationTextHelper.load(context, "hmsdevicepushtoken");

        return savedToken != null && !savedToken.isEmpty();
    }

    @Keep
    public static String getPushToken(Context context) {
        String token = null;

        if (context == null) {
            return null;
        }

        try {
            HashMap options = new HashMap<>();
            ArrayList extras = new ArrayList<>();
            ServicesConfigReader config = new ServicesConfigReader(context, null, options, extras);
            // The app id comes from the services config; it is both passed to getToken and
            // appended to the result.
            String appId = config.getString("client/app_id", null);
            token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");

            if (token != null && !token.isEmpty()) {
                // Example: token "abc" with app id "123" becomes "abc;123".
                token = token.concat(";").concat(appId);
            }
        } catch (Exception e) {
            // Any failure here leaves token null, which sends control to the saved-value branch
            // below.
            e.printStackTrace();
        }

        // Fall back to the last saved token when a fresh one could not be obtained
        if (token != null && !token.isEmpty()) {
            NotificationTextHelper.save(context, "hmsdevicepushtoken", token, true);
        } else {
            token = NotificationTextHelper.load(context, "hmsdevicepushtoken");
        }

        return token;
    }

}
