// Stand-in for an obfuscated internal class of Huawei HMS Location SDK (com.huawei.hms.locationSdk,
// not served by any registry), named as huawei/GeofenceComparator's kinds 1 and 2 name it. Those
// kinds have no caller in the app; the real class is unknown beyond being compared by r_2.
package com.huawei.hms.locationSdk;

public class s_2 {
}
