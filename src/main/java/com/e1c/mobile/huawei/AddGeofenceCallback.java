/*
 * Completion listener for add requests from GeofenceTools. On success it appends pendingGeofence
 * to the list and stores it in preferences under its id as Base64 of its Java serialization, the
 * form deserializeGeofence reads back; on failure it drops the pending geofence. Native code is
 * told in both cases.
 */
package com.e1c.mobile.huawei;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

public final class AddGeofenceCallback implements OnCompleteListener<Void>
{
    public final GeofenceTools geofenceTools;

    public AddGeofenceCallback(GeofenceTools geofenceTools) {
        this.geofenceTools = geofenceTools;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            // A region added again under a monitored id replaces the old entry.
            for (int i = geofenceTools.geofences.size() - 1; i >= 0; i--)
                if (geofenceTools.geofences.get(i).getGeofenceID().equals(geofenceTools.pendingGeofence.getGeofenceID()))
                    geofenceTools.geofences.remove(i);
            geofenceTools.geofences.add(geofenceTools.pendingGeofence);

            SharedPreferences.Editor editor = geofenceTools.preferences.edit();
            String id = geofenceTools.pendingGeofence.getGeofenceID();
            GeofenceTools.SimpleGeofence geofence = geofenceTools.pendingGeofence;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            String serialized = null;

            try {
                ObjectOutputStream out = new ObjectOutputStream(bytes);

                out.writeObject(geofence);
                out.close();
                // DEFAULT inserts line breaks into the Base64 text; the DEFAULT decoding in
                // deserializeGeofence accepts them.
                serialized = new String(Base64.encode(bytes.toByteArray(), Base64.DEFAULT));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If serialization failed, serialized is still null, and putting null removes the key
            // instead of storing a value.
            editor.putString(id, serialized);
            editor.commit();

        } else {
            geofenceTools.pendingGeofence = null;
        }

        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, task.isSuccessful());
    }

}
