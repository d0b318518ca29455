/*
 * On boot completion, this reads every geofence saved in the private "geofences.dat" preferences
 * and registers them all again in one request, using the same PendingIntent that GeofenceTools
 * builds. Each stored string goes through GeofenceTools.deserializeGeofence and becomes a builder
 * object keyed by its geofenceId. The request is assembled with the same steps and values as
 * GeofenceTools.addMonitoredRegion.
 */
package com.e1c.mobile.google;

import app.parcel.d_2;
import app.parcel.i;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

import l2.l_2;

import l3.e_2;
import l3.f_2;

import n3.j_2;

import o3.r_2;

public class BootCompleteReceiver extends f1.a_2 {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The receiver returns without doing anything for a null intent, for any action other than
        // boot completed, or when e_2.d.b returns anything but 0.
        if (intent == null ||
                !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                e_2.d.b(context, f_2.a) != 0)
            return;
        ArrayList geofences = new ArrayList();
        SharedPreferences prefs = context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
        for (Map.Entry entry : prefs.getAll().entrySet()) {
            GeofenceTools.SimpleGeofence geofence = GeofenceTools.deserializeGeofence(prefs.getString((String) entry.getKey(), null));
            // An entry that fails to deserialize comes back null and is skipped, so one bad entry
            // does not stop the rest from loading.
            if (geofence != null) {
                e4.a_2 builder = new e4.a_2();
                String requestId = geofence.geofenceId;
                r_2.g(requestId, "Request ID can't be set to null");
                builder.a = requestId;
                builder.b(geofence.latitude, geofence.longitude, geofence.radius);
                // The value -1L is the same one addMonitoredRegion writes to builder.b.
                builder.b = -1L;
                geofences.add(builder.a());
            }
        }
        // If the file is empty or every entry is unreadable, no request is sent.
        if (geofences.size() <= 0)
            return;
        int locationServicesValue = e4.c_2.a;
        m3.e_2 clientSettings = m3.e_2.b;
        l_2 locationApi = a4.b_2.i;
        m3.a_2 apiOptions = m3.b_2.a;
        m3.f_2 geofencingClient = new d_2(context, null, locationApi, apiOptions, clientSettings);
        ArrayList checkedGeofences = new ArrayList<>();
        for (Object item : geofences) {
            i checked = (i) item;
            r_2.a("Geofence must be created using Geofence.Builder.", checked instanceof i);
            checkedGeofences.add(checked);
        }
        r_2.a("No geofence has been added to this request.", !checkedGeofences.isEmpty());
        e4.b_2 request = new e4.b_2(new ArrayList<>(checkedGeofences), 1, null);
        // This must build the same intent GeofenceTools uses, so transitions from reloaded regions
        // reach the same receiver.
        PendingIntent pendingIntent = GeofenceTools.buildGeofencePendingIntent(context);
        j_2 callBuilder = new j_2();
        callBuilder.b = true;
        callBuilder.d = new l2.e_2(1, request, pendingIntent);
        callBuilder.c = 2424;
        // No listeners are attached here, so the result of this call is never observed or reported
        // to native code.
        geofencingClient.b(1, callBuilder.a());
    }
}
