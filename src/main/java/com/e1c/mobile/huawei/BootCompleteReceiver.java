/*
 * After a device reboot, re-registers every geofence saved in the "geofences.dat" preferences with
 * the HMS geofence service. It acts only on the boot-completed action and only when the HMS
 * availability check returns SUCCESS. Saved entries are decoded with
 * GeofenceTools.deserializeGeofence, rebuilt as enter/exit round-area geofences, and sent in one
 * request that targets the same broadcast PendingIntent GeofenceTools uses.
 */
package com.e1c.mobile.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;

import java.util.ArrayList;
import java.util.Map;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			if (HuaweiApiAvailability.getInstance().isHuaweiMobileNoticeAvailable(context.getApplicationContext()) == com.huawei.hms.api.ConnectionResult.SUCCESS) {

				ArrayList<Geofence> geofences = new ArrayList<>();
				// Same file and keys as GeofenceTools: each key is a geofence id, each value its
				// Base64 serialized form.
				SharedPreferences prefs = context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);

				for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {

					// Entries that fail to decode come back null and are skipped, so one bad entry
					// does not block the rest.
					GeofenceTools.SimpleGeofence geofence = GeofenceTools.deserializeGeofence(prefs.getString(entry.getKey(), null));

					if (geofence != null) {
						geofences.add(new Geofence.Builder()
								.setUniqueId(geofence.geofenceId)
								.setRoundArea(geofence.latitude, geofence.longitude, geofence.radius)
								.setValidContinueTime(Geofence.GEOFENCE_NEVER_EXPIRE)
								.setConversions(Geofence.ENTER_GEOFENCE_CONVERSION | Geofence.EXIT_GEOFENCE_CONVERSION)
								.build());
					}
				}

				// With nothing saved, no request is made.
				if (geofences.size() > 0) {
					GeofenceService geofenceService = LocationServices.getGeofenceService(context);

					GeofenceRequest.Builder builder = new GeofenceRequest.Builder();
					builder.setInitConversions(GeofenceRequest.ENTER_INIT_CONVERSION | GeofenceRequest.EXIT_INIT_CONVERSION);
					builder.createGeofenceList(geofences);

					// The shared PendingIntent sends events after reboot to the same receiver as
					// geofences registered at runtime.
					geofenceService.createGeofenceList(builder.build(), GeofenceTools.getGeofencePendingIntent(context));
				}
			}
		}
	}

}
