// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.model.LatLngBounds (not served by any
// registry): only the members the app calls.
package com.huawei.hms.maps.model;

public final class LatLngBounds {
    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
