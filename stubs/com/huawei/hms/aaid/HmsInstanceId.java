// Stand-in for Huawei HMS Push Kit's com.huawei.hms.aaid.HmsInstanceId (not served by any
// registry): only the members the app calls. Without HMS Core there is no token.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    // The real method throws com.huawei.hms.common.ApiException when no token can be obtained.
    public String getToken(String appId, String scope) throws Exception {
        return null;
    }
}
