// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.CameraUpdateFactory (not served by any
// registry): only the member the app calls.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate();
    }
}
