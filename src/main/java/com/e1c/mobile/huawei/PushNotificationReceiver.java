/*
 * Receives HMS push messages and token updates. Message data is shown as a notification only when
 * the "notifications" preferences name this token type as active, and new tokens are saved as
 * "token;appId" under the same key that DevicePushTokenGetter reads.
 */
package com.e1c.mobile.huawei;

import android.content.SharedPreferences;

import com.e1c.mobile.common.NotificationUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import config.ServicesConfigReader;
import helpers.NotificationTextHelper;

public class PushNotificationReceiver extends HmsMessageService {

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        SharedPreferences preferences = getSharedPreferences("notifications", MODE_PRIVATE);
        // A missing setting counts as the HMS type, so messages are shown by default.
        String type = preferences.getString("actual_token_type", "hmsdevicepushtoken");

        if (type.equals("hmsdevicepushtoken")) {
            if (message != null) {
                Gson gson = new Gson();
                String data = message.getData();
                TypeToken collection = new StringMapTypeToken();
                // The message data is JSON; it is parsed into a String-to-String map using the
                // type captured by StringMapTypeToken.
                NotificationUtils.showPushNotification(this, (Map) gson.fromJson(data, collection.getType()));
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);

        if (token != null && !token.isEmpty()) {
            HashMap options = new HashMap<>();
            ArrayList extras = new ArrayList<>();
            ServicesConfigReader config = new ServicesConfigReader(this, null, options, extras);
            String appId = config.getString("client/app_id", null);

            token = token.concat(";").concat(appId);

            // Overwrites the saved value so later getPushToken fallbacks return the newest token.
            NotificationTextHelper.save(this, "hmsdevicepushtoken", token, false);
        }
    }

}
