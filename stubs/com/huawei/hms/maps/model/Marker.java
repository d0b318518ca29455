// Stand-in for Huawei HMS Map Kit's com.huawei.hms.maps.model.Marker (not served by any registry):
// the value HuaweiMap.addMarker returns.
package com.huawei.hms.maps.model;

public final class Marker {
}
