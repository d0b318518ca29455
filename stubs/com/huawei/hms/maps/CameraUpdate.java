// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.CameraUpdate (not served by any registry):
// an opaque camera move.
package com.huawei.hms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
