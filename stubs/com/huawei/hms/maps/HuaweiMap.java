// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.HuaweiMap (not served by any registry):
// only the members the app calls. Without HMS Core no map is ever handed out.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

public final class HuaweiMap {
    HuaweiMap() {
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
    }
}
