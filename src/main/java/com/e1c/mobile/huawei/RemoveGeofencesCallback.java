/*
 * Completion listener for delete requests from GeofenceTools. On success it removes each geofence
 * in removedGeofences from the in-memory list and from preferences, committing once; after either
 * outcome it reports to native code.
 */
package com.e1c.mobile.huawei;

import android.content.SharedPreferences;

import java.util.ArrayList;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

public final class RemoveGeofencesCallback implements OnCompleteListener<Void>
{
    public final GeofenceTools geofenceTools;

    public RemoveGeofencesCallback(GeofenceTools geofenceTools) {
        this.geofenceTools = geofenceTools;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        ArrayList<GeofenceTools.SimpleGeofence> geofences = geofenceTools.geofences;
        int index;

        if (task.isSuccessful()) {
            SharedPreferences.Editor editor = geofenceTools.preferences.edit();

            for (GeofenceTools.SimpleGeofence item : geofenceTools.removedGeofences) {
                // SimpleGeofence defines no equals, so indexOf finds the very object that was
                // selected from this list.
                index = geofences.indexOf(item);

                editor.remove(item.getGeofenceID());
                geofences.remove(index);
            }

            editor.commit();
        }

        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, task.isSuccessful());
    }

}
