// Stand-in for Huawei HMS Location Kit's com.huawei.hms.location.GeofenceRequest (not served by
// any registry): only the members the app calls.
package com.huawei.hms.location;

import java.util.List;

public class GeofenceRequest {
    public static final int ENTER_INIT_CONVERSION = 1;
    public static final int EXIT_INIT_CONVERSION = 2;

    public static final class Builder {
        public Builder setInitConversions(int initConversions) {
            return this;
        }

        public Builder createGeofenceList(List<Geofence> list) {
            return this;
        }

        public GeofenceRequest build() {
            return new GeofenceRequest();
        }
    }
}
