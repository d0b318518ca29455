/*
 * Orders SimpleGeofence objects by presentation, ignoring case, for getMonitoredRegions. Both
 * elements must be SimpleGeofence instances with a non-null presentation.
 */
package com.e1c.mobile.google;

public final class GeofencePresentationComparator implements java.util.Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        String s1 = ((GeofenceTools.SimpleGeofence) o1).getGeofencePresentation();
        String s2 = ((GeofenceTools.SimpleGeofence) o2).getGeofencePresentation();
        return s1.compareToIgnoreCase(s2);
    }
}
