// Stand-in for Huawei HMS Push Kit's com.huawei.hms.push.HmsMessageService (not served by any
// registry): only the members the app calls or overrides.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
