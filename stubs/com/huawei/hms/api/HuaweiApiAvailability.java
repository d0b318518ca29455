// Stand-in for Huawei HMS Core's com.huawei.hms.api.HuaweiApiAvailability (not served by any
// registry): only the members the app calls. Without HMS Core the services count as missing.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    public int isHuaweiMobileNoticeAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
