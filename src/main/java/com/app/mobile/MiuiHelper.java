package com.app.mobile;

import android.content.Context;

/** MIUI's own permission switches (10020 show when locked, 10021 start in background), checked through AppOps. */
public final class MiuiHelper {
    private MiuiHelper() {
    }

    public static boolean isMiui() {
        return BluetoothDiscovery.isMiui();
    }

    public static boolean isOpAllowed(Context context, int op) {
        return BluetoothDiscovery.checkOpAllowed(context, op);
    }
}
