/*
 * Broadcast target class named by the geofence PendingIntent; it declares no behavior of its own.
 */
package com.e1c.mobile.huawei;

import android.content.BroadcastReceiver;

public abstract class GeofenceBroadcastReceiver extends BroadcastReceiver {

}
