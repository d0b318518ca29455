// Stand-in for Huawei HMS Location Kit's com.huawei.hms.location.LocationServices (not served by
// any registry): only the members the app calls.
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices {
    public static GeofenceService getGeofenceService(Context context) {
        return new GeofenceService();
    }
}
