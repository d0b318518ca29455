// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.OnMapReadyCallback (not served by any
// registry).
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
