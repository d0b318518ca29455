// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.model.MarkerOptions (not served by any
// registry): only the members the app calls.
package com.huawei.hms.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
