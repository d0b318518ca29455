/*
 * Static helpers for native code: one reports whether HMS is usable, the other opens the app
 * market's rating screen.
 */
package com.e1c.mobile.huawei;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import com.huawei.hms.api.HuaweiApiAvailability;

public class Utils {

    @Keep
    public static boolean checkServices(Activity activity) {
        // True only for a SUCCESS result; any other status counts as unavailable.
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity) == com.huawei.hms.api.ConnectionResult.SUCCESS;
    }

    @Keep
    public static void showInputAppRate(Activity activity) {
        // Errors such as no matching activity are printed and ignored; 15002 is the request code
        // the result comes back with.
        try {
            Intent intent = new Intent("com.huawei.appmarket.intent.action.guidecomment");
            intent.setPackage("com.huawei.appmarket");
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            activity.startActivityForResult(intent, 15002);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
