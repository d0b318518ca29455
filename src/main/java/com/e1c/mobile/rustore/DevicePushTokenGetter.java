/*
 * Supplies the RuStore push token, cached under "rustoredevicepushtoken" through
 * NotificationTextHelper like its Google and Huawei siblings. init starts the RuStore push client
 * with the project id from the manifest meta-data "ru.rustore.sdk.pushclient.project_id";
 * E1cApplication calls it by reflection, so this module may be left out of a build.
 */
package com.e1c.mobile.rustore;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;

import helpers.NotificationTextHelper;

import metadata.MetaDataReader;

import ru.rustore.sdk.pushclient.RuStorePushClient;

public class DevicePushTokenGetter {

    @Keep
    public DevicePushTokenGetter() {}

    public static void init(Application application) {
        String projectId = MetaDataReader.readString(application, "ru.rustore.sdk.pushclient.project_id");
        // Without a project id the client is not started and no token is ever fetched.
        if (projectId != null && !projectId.isEmpty())
            RuStorePushClient.INSTANCE.init(application, projectId);
    }

    @Keep
    public static String getPushToken(Context context) {
        String token = null;
        try {
            // await blocks, so the caller must not be on the main thread.
            token = RuStorePushClient.INSTANCE.getToken().await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh, nonempty token overwrites the cache; otherwise the last stored value is returned.
        if (token != null && !token.isEmpty()) {
            NotificationTextHelper.save(context, "rustoredevicepushtoken", token, true);
        } else {
            token = NotificationTextHelper.load(context, "rustoredevicepushtoken");
        }
        return token;
    }

    @Keep
    public static boolean hasPushToken(Context context) {
        String token = NotificationTextHelper.load(context, "rustoredevicepushtoken");
        return token != null && !token.isEmpty();
    }
}
