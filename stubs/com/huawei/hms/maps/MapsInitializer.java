// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.MapsInitializer (not served by any
// registry): only the member the app calls.
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
