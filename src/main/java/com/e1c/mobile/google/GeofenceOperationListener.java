/*
 * The completion callback for GeofenceTools add and remove calls. Operation 0 commits the pending
 * geofence to regions and the preferences; any other value removes every geofence in
 * removedRegions from both. Each path then calls NativeOnOperationFinished. It relies on
 * pendingGeofence or removedRegions still describing the call it was attached to.
 */
package com.e1c.mobile.google;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class GeofenceOperationListener implements OnSuccessListener, OnFailureListener {
    public final int operation;
    public final GeofenceTools tools;

    public GeofenceOperationListener(GeofenceTools tools, int operation) {
        this.operation = operation;
        this.tools = tools;
    }

    @Override
    public void onFailure(Exception e) {
        // A failure reports false and leaves removedRegions unchanged.
        tools.pendingGeofence = null;
        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, false);
    }

    @Override
    public void onSuccess(Object result) {
        switch (operation) {
            case 0:
                // A region added again under a monitored id replaces the old entry.
                for (int i = tools.regions.size() - 1; i >= 0; i--)
                    if (tools.regions.get(i).getGeofenceID().equals(tools.pendingGeofence.getGeofenceID()))
                        tools.regions.remove(i);
                tools.regions.add(tools.pendingGeofence);
                SharedPreferences.Editor editor = tools.prefs.edit();
                String geofenceID = tools.pendingGeofence.getGeofenceID();
                GeofenceTools.SimpleGeofence added = tools.pendingGeofence;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                String serialized;
                try {
                    ObjectOutputStream out = new ObjectOutputStream(stream);
                    out.writeObject(added);
                    out.close();
                    // The value is written in the Base64 form that deserializeGeofence reads. If
                    // serialization fails, null is written for the key.
                    serialized = new String(Base64.encode(stream.toByteArray(), Base64.DEFAULT));
                } catch (IOException e) {
                    e.printStackTrace();
                    serialized = null;
                }
                editor.putString(geofenceID, serialized);
                // commit writes synchronously, before native code is notified.
                editor.commit();
                GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, true);
                break;
            default:
                editor = tools.prefs.edit();
                for (GeofenceTools.SimpleGeofence geofence : tools.removedRegions) {
                    // SimpleGeofence does not override equals, so indexOf matches by identity. The
                    // entries in removedRegions were taken from regions, so they match.
                    int geofenceIndex = tools.regions.indexOf(geofence);
                    editor.remove(geofence.getGeofenceID());
                    tools.regions.remove(geofenceIndex);
                }
                editor.commit();
                GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, true);
                break;
        }
    }
}
