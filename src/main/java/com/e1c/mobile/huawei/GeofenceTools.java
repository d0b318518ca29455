/*
 * Manages the app's geofences on the HMS geofence service for native code, keeping an in-memory
 * list mirrored in the "geofences.dat" preferences. The constructor loads the saved list; add and
 * remove calls start asynchronous service tasks whose completion listeners, AddGeofenceCallback
 * and RemoveGeofencesCallback, update the list and preferences and then call
 * NativeOnOperationFinished. Those listeners read pendingGeofence and removedGeofences from this
 * object, so each operation should finish before the next of the same kind starts. The static
 * helpers are shared with BootCompleteReceiver for decoding saved entries and building the
 * broadcast PendingIntent.
 */
package com.e1c.mobile.huawei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.Keep;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

class GeofenceTools {

    /**
     * Static so the callbacks can report to native code without a handle of their own; each new
     * instance overwrites it.
     */
    public static long nativeHandle;

    public final GeofenceService geofenceService;
    public final SharedPreferences preferences;
    /**
     * Registered geofences across all groups; the callbacks add and remove entries only after
     * service tasks succeed.
     */
    public final ArrayList<SimpleGeofence> geofences = new ArrayList<>();
    public final Activity activity;

    /**
     * Built on the first add and reused afterwards.
     */
    public PendingIntent pendingIntent;
    /**
     * The geofence of the add in flight; AddGeofenceCallback stores it on success and clears it on
     * failure.
     */
    public SimpleGeofence pendingGeofence;
    /**
     * Geofences selected by the last remove or clear call; RemoveGeofencesCallback deletes these
     * from the list and preferences.
     */
    public ArrayList<SimpleGeofence> removedGeofences;

    @Keep
    public GeofenceTools(Activity activity, long nativeHandle) {
        this.activity = activity;
        GeofenceTools.nativeHandle = nativeHandle;
        geofenceService = LocationServices.getGeofenceService(activity);
        preferences = activity.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);

        // Entries that fail to decode are left out of the list but stay in preferences.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            SimpleGeofence geofence = deserializeGeofence(preferences.getString(entry.getKey(), null));
            if (geofence != null)
                geofences.add(geofence);
        }
    }

    /**
     * Request code 0 with the same explicit intent yields one shared PendingIntent for every
     * registration, here and in BootCompleteReceiver.
     */
    public static PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        // Android 12 and later require an explicit mutability flag; a mutable intent lets the
        // location service add event details when it fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags |= PendingIntent.FLAG_MUTABLE;

        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    /**
     * Reverses AddGeofenceCallback's encoding: Base64 text to bytes, then Java deserialization;
     * returns null if any step throws.
     */
    public static SimpleGeofence deserializeGeofence(String serialized) {
        SimpleGeofence geofence = null;
        try {
            byte[] bytes = Base64.decode(serialized, Base64.DEFAULT);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            geofence = (SimpleGeofence) in.readObject();
            in.close();
            return geofence;
        } catch (Exception e) {
            e.printStackTrace();
            return geofence;
        }
    }

    @Keep
    public static Object getMonitoredRegion(Context context, String geofenceId) {
        return deserializeGeofence(context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getString(geofenceId, null));
    }

    public static native void NativeOnOperationFinished(long nativeHandle, boolean success);

    @SuppressLint("ApplySharedPref")
    @Keep
    public void addMonitoredRegion(String id, double latitude, double longitude, double radius, String data, String presentation, String group) {
        // Held for AddGeofenceCallback, which persists it only after the service accepts the
        // request.
        pendingGeofence = new SimpleGeofence(id, latitude, longitude, (float) radius, data, presentation, group);

        ArrayList<Geofence> geofences = new ArrayList<>();
        // The radius was narrowed to float in SimpleGeofence; the geofence never expires and fires
        // on entering and leaving.
        geofences.add(new Geofence.Builder()
                .setUniqueId(pendingGeofence.geofenceId)
                .setRoundArea(pendingGeofence.latitude, pendingGeofence.longitude, pendingGeofence.radius)
                .setValidContinueTime(Geofence.GEOFENCE_NEVER_EXPIRE)
                .setConversions(Geofence.ENTER_GEOFENCE_CONVERSION | Geofence.EXIT_GEOFENCE_CONVERSION)
                .build());

        GeofenceRequest.Builder builder = new GeofenceRequest.Builder();
        builder.setInitConversions(GeofenceRequest.ENTER_INIT_CONVERSION | GeofenceRequest.EXIT_INIT_CONVERSION);

        builder.createGeofenceList(geofences);

        if (pendingIntent == null)
            pendingIntent = getGeofencePendingIntent(activity);

        // Nothing is stored yet; AddGeofenceCallback updates the list and preferences once the
        // task completes.
        Task<Void> task = geofenceService.createGeofenceList(builder.build(), pendingIntent);
        // The completion callback runs on the UI executor
        Executor executor = TaskExecutors.uiThread();
        task.addOnCompleteListener(executor, new AddGeofenceCallback(this));
    }

    @Keep
    public boolean checkRegionsAddingPossibility(int count) {
        return count <= 100 - geofences.size();
    }

    @Keep
    public void clearMonitoredRegions(String group) {
        // A fresh list each call, so RemoveGeofencesCallback sees only this call's selection.
        removedGeofences = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();

        for (SimpleGeofence geofence : geofences) {
            if (geofence.group.contentEquals(group)) {
                ids.add(geofence.getGeofenceID());
                removedGeofences.add(geofence);
            }
        }

        // When no geofence is in the group, native code is told at once with false and no service
        // call is made.
        if (ids.size() > 0) {
            Task<Void> task = geofenceService.deleteGeofenceList(ids);
            Executor executor = TaskExecutors.uiThread();
            task.addOnCompleteListener(executor, new RemoveGeofencesCallback(this));
        } else
            NativeOnOperationFinished(nativeHandle, false);
    }

    @Keep
    public Object[] getMonitoredRegions(String group) {
        ArrayList<SimpleGeofence> result = new ArrayList<>();

        for (SimpleGeofence geofence: geofences) {
            if (geofence.group.contentEquals(group)) {
                result.add(geofence);
            }
        }

        // Kind 0 of GeofenceComparator orders by presentation text, ignoring case.
        Collections.sort(result, new GeofenceComparator(0));
        SimpleGeofence[] geofences = new SimpleGeofence[result.size()];
        result.toArray(geofences);

        return geofences;
    }

    @Keep
    public void removeMonitoredRegion(String[] regionIds) {
        removedGeofences = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();

        // Each requested id is checked against every stored geofence; ids with no match are
        // skipped silently.
        for (String id : regionIds) {
            for (SimpleGeofence geofence : geofences) {
                if (id.contentEquals(geofence.getGeofenceID())) {
                    ids.add(id);
                    removedGeofences.add(geofence);
                }
            }
        }

        if (ids.size() > 0) {
            Task<Void> task = geofenceService.deleteGeofenceList(ids);
            Executor executor = TaskExecutors.uiThread();
            task.addOnCompleteListener(executor, new RemoveGeofencesCallback(this));
        } else
            NativeOnOperationFinished(nativeHandle, false);
    }

    /**
     * Its Java-serialized, Base64 form is the value stored per id in preferences, so changing its
     * fields changes which saved entries can be read back.
     */
    public static class SimpleGeofence implements Serializable {
        public final double latitude;
        public final double longitude;
        public final String geofenceId;
        public final String group;
        public final String geofenceData;
        public final String geofencePresentation;
        public final float radius;

        public SimpleGeofence(String id, double lat, double lon, float radius,
                       String data, String presentation, String group)
        {
            this.geofenceId = id;
            this.latitude = lat;
            this.longitude = lon;
            this.radius = radius;
            this.geofenceData = data;
            this.geofencePresentation = presentation;
            this.group = group;
        }

        @Keep
        public String getGeofenceID() {
            return geofenceId;
        }

        @Keep
        public double getLongitude() {
            return longitude;
        }

        @Keep
        public double getLatitude() {
            return latitude;
        }

        @Keep
        public float getRadius() {
            return radius;
        }

        @Keep
        public String getGeofenceData() {
            return geofenceData;
        }

        @Keep
        public String getGeofencePresentation() {
            return geofencePresentation;
        }
    }

}
