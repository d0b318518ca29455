/*
 * An abstract receiver type, named as the target of GeofenceTools' PendingIntent.
 */
package com.e1c.mobile.google;

import android.content.BroadcastReceiver;

public abstract class GeofenceBroadcastReceiver extends BroadcastReceiver {
}
