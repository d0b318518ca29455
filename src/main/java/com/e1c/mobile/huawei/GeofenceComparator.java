/*
 * Comparator whose ordering is chosen by kind: 0 compares SimpleGeofence presentations ignoring
 * case, 1 and 2 delegate to r_2, and any other kind compares byte arrays.
 */
package com.e1c.mobile.huawei;

import com.huawei.hms.locationSdk.r_2;
import com.huawei.hms.locationSdk.s_2;

import java.util.Comparator;

public final class GeofenceComparator implements Comparator
{
    public final int kind;

    public GeofenceComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object __lhs, Object __rhs) {
        switch (kind) {
            case 0: {
                GeofenceTools.SimpleGeofence g1 = (GeofenceTools.SimpleGeofence)__lhs;
                GeofenceTools.SimpleGeofence g2 = (GeofenceTools.SimpleGeofence)__rhs;

                // Case-insensitive, so "Park" and "park" compare equal.
                return g1.getGeofencePresentation().compareToIgnoreCase(g2.getGeofencePresentation());
            }

            case 1:
                return r_2.c((s_2)__lhs, (s_2)__rhs);

            case 2:
                return r_2.d((s_2)__lhs, (s_2)__rhs);

            // Shorter arrays sort first; equal lengths compare by the first differing byte as
            // signed values, so {1, -1} sorts before {1, 2}.
            default: {
                byte ar1[] = (byte[])__lhs, ar2[] = (byte[])__rhs;

                if (ar1.length == ar2.length) {

                    for (int index = 0; index < ar1.length; index++)
                        if (ar1[index] != ar2[index]) {
                            return ar1[index] - ar2[index];
                        }

                    return 0;
                }

                return ar1.length - ar2.length;
            }
        }
    }

}
