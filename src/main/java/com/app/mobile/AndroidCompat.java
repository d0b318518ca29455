/*
 * Static wrappers over newer platform calls: the SDK extension level for R, and this app's
 * recorded process exit reasons.
 */
package com.app.mobile;

import android.app.ActivityManager;
import android.os.Build;
import android.os.ext.SdkExtensions;

import java.util.List;

public abstract class AndroidCompat {

    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }

    public static List getHistoricalExitReasons(ActivityManager activityManager) {
        // A null package, pid 0 and limit 0 ask for every recorded exit of this app's processes.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

}
