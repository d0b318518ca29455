// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.model.MarkerOptions (not served by any
// registry): only the members the app calls.
package com.huawei.hms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
