// Stand-in for an obfuscated internal class of Huawei HMS Location SDK (com.huawei.hms.locationSdk,
// not served by any registry): only the two comparisons huawei/GeofenceComparator's kinds 1 and 2
// call. Those kinds have no caller in the app, and the real orderings are unknown: both treat any
// two values as equal.
package com.huawei.hms.locationSdk;

public final class r_2 {
    private r_2() {
    }

    public static int c(s_2 lhs, s_2 rhs) {
        return 0;
    }

    public static int d(s_2 lhs, s_2 rhs) {
        return 0;
    }
}
