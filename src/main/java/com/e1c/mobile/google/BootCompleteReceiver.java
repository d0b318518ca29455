/*
 * On boot completion, this reads every geofence saved in the private "geofences.dat" preferences
 * and registers them all again in one request, using the same PendingIntent that GeofenceTools
 * builds. Each stored string goes through GeofenceTools.deserializeGeofence and becomes a builder
 * object keyed by its geofenceId. The request is assembled with the same steps and values as
 * GeofenceTools.addMonitoredRegion.
 */
package com.e1c.mobile.google;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Map;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The receiver returns without doing anything for a null intent, for any action other than
        // boot completed, or when Google Play services are not available.
        if (intent == null ||
                !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
            return;
        ArrayList<Geofence> geofences = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
        for (Map.Entry entry : prefs.getAll().entrySet()) {
            GeofenceTools.SimpleGeofence geofence = GeofenceTools.deserializeGeofence(prefs.getString((String) entry.getKey(), null));
            // An entry that fails to deserialize comes back null and is skipped, so one bad entry
            // does not stop the rest from loading.
            if (geofence != null) {
                Geofence.Builder builder = new Geofence.Builder();
                String requestId = geofence.geofenceId;
                builder.setRequestId(requestId);
                builder.setCircularRegion(geofence.latitude, geofence.longitude, geofence.radius);
                // The same expiration as addMonitoredRegion: never.
                builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
                // build() throws "Transitions types not set." without this; entering and leaving,
                // as addMonitoredRegion registers.
                builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
                geofences.add(builder.build());
            }
        }
        // If the file is empty or every entry is unreadable, no request is sent.
        if (geofences.size() <= 0)
            return;
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        // This must build the same intent GeofenceTools uses, so transitions from reloaded regions
        // reach the same receiver.
        PendingIntent pendingIntent = GeofenceTools.buildGeofencePendingIntent(context);
        // No listeners are attached here, so the result of this call is never observed or reported
        // to native code.
        geofencingClient.addGeofences(request, pendingIntent);
    }
}
