/*
 * Links native code to geofence monitoring. It keeps an in-memory list of regions, mirrored in the
 * "geofences.dat" preferences as Base64-serialized SimpleGeofence values keyed by ID. Add and
 * remove calls go through geofencingClient, and each outcome is reported to native code through
 * NativeOnOperationFinished with the static nativeHandle. An add sets pendingGeofence and a
 * removal fills removedRegions; the GeofenceOperationListener attached to the call reads these
 * shared fields on success, so only one operation should be in flight at a time. Reads, removals
 * and the capacity check all work on the in-memory list, filtered by regionGroup.
 */
package com.e1c.mobile.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;
import java.util.ArrayList;

class GeofenceTools {
    /**
     * The boolean passed here differs by path. The listener success paths pass true, while an
     * empty removal, GeofenceOperationListener.onFailure and GeofenceFailureListener pass false.
     */
    public static native void NativeOnOperationFinished(long handle, boolean error);

    /**
     * This field is static, so each new GeofenceTools replaces the handle that every listener
     * reports to.
     */
    public static long nativeHandle = 0;
    public final GeofencingClient geofencingClient;
    public final android.app.Activity activity;


    @androidx.annotation.Keep
    public GeofenceTools(Activity activity, long nativeHandle) {
        this.activity = activity;
        GeofenceTools.nativeHandle = nativeHandle;
        // The client is bound to the activity, whereas BootCompleteReceiver uses a plain context.
        geofencingClient = LocationServices.getGeofencingClient(activity);
        // All saved geofences are loaded into regions, so lookups and the capacity check see
        // regions stored in earlier sessions. Unreadable entries are left out of memory but remain
        // in the file.
        prefs = activity.getSharedPreferences("geofences.dat", android.content.Context.MODE_PRIVATE);
        for (java.util.Map.Entry entry : prefs.getAll().entrySet()) {
            SimpleGeofence geofence = deserializeGeofence(prefs.getString((String) entry.getKey(), null));
            if (geofence != null)
                regions.add(geofence);
        }
    }

    /**
     * Built on the first add and reused for every later add by this instance.
     */
    public PendingIntent pendingIntent = null;
    /**
     * Holds the geofence being added until GeofenceOperationListener either persists it on success
     * or clears it on failure.
     */
    public SimpleGeofence pendingGeofence = null;


    @SuppressLint({"ApplySharedPref", "MissingPermission"})
    @androidx.annotation.Keep
    public void addMonitoredRegion(String id, double latitude, double longitude, double radius, String data, String presentation, String group) {
        // The radius is narrowed from double to float here, and the float value is what gets
        // registered and stored.
        pendingGeofence = new SimpleGeofence(id, latitude, longitude, (float) radius, data, presentation, group);
        ArrayList<Geofence> geofences = new ArrayList<>();
        SimpleGeofence geofence = pendingGeofence;
        Geofence.Builder builder = new Geofence.Builder();
        String requestId = geofence.geofenceId;
        builder.setRequestId(requestId);
        builder.setCircularRegion(geofence.latitude, geofence.longitude, geofence.radius);
        builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
        // build() throws "Transitions types not set." without this; entering and leaving, as the
        // Huawei GeofenceTools registers.
        builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
        geofences.add(builder.build());
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        if (pendingIntent == null)
            pendingIntent = buildGeofencePendingIntent(activity);
        Task<Void> task = geofencingClient.addGeofences(request, pendingIntent);
        // Success and failure listeners are bound to the activity's lifecycle
        GeofenceOperationListener successListener = new GeofenceOperationListener(this, 0);
        task.addOnSuccessListener(activity, successListener);
        // Operation 1 is used only for failure; onFailure ignores the operation value and clears
        // pendingGeofence.
        GeofenceOperationListener failureListener = new GeofenceOperationListener(this, 1);
        task.addOnFailureListener(activity, failureListener);
    }

    /**
     * Holds the geofences chosen by the last clear or remove call. On success the listener deletes
     * exactly these from regions and the preferences.
     */
    public ArrayList<SimpleGeofence> removedRegions = null;

    public final void removeGeofencesById(java.util.ArrayList<String> ids) {
        // With nothing to remove, native code is told false at once and no call is made. For
        // example, clearMonitoredRegions with a group that matches no region ends here.
        if (ids.size() <= 0) {
            NativeOnOperationFinished(nativeHandle, false);
            return;
        }
        Task<Void> task = geofencingClient.removeGeofences(ids);
        // Operation 2 falls into the listener's default branch, which deletes removedRegions from
        // memory and storage.
        GeofenceOperationListener successListener = new GeofenceOperationListener(this, 2);
        task.addOnSuccessListener(activity, successListener);
        // Removal failures go to GeofenceFailureListener, which reports false and changes no
        // state.
        GeofenceFailureListener failureListener = new GeofenceFailureListener();
        task.addOnFailureListener(activity, failureListener);
    }

    @androidx.annotation.Keep
    public boolean checkRegionsAddingPossibility(int count) {
        // For example, with 98 stored regions a count of 2 gives 2 <= 2, which is true, while a
        // count of 3 is false. A count of zero or less passes whenever 100 or fewer regions are
        // stored.
        return count <= 100 - regions.size();
    }

    @androidx.annotation.Keep
    public void clearMonitoredRegions(String group) {
        removedRegions = new ArrayList<>();
        java.util.ArrayList<String> toRemove = new java.util.ArrayList<>();
        // The match with contentEquals is exact and case-sensitive, and each stored regionGroup
        // must be non-null.
        for (SimpleGeofence geofence : regions)
            if (geofence.regionGroup.contentEquals(group)) {
                toRemove.add(geofence.getGeofenceID());
                removedRegions.add(geofence);
            }
        removeGeofencesById(toRemove);
    }

    @androidx.annotation.Keep
    public Object[] getMonitoredRegions(String group) {
        java.util.ArrayList<SimpleGeofence> list = new java.util.ArrayList<>();
        for (SimpleGeofence geofence : regions)
            if (geofence.regionGroup.contentEquals(group))
                list.add(geofence);
        // The results are sorted case-insensitively by presentation. A group with no matches
        // returns an empty array.
        java.util.Collections.sort(list, new GeofencePresentationComparator());
        SimpleGeofence[] geofences = new SimpleGeofence[list.size()];
        list.toArray(geofences);
        // The return type is Object[], but every element is a SimpleGeofence.
        return geofences;
    }

    @androidx.annotation.Keep
    public void removeMonitoredRegion(String[] id) {
        removedRegions = new ArrayList<>();
        java.util.ArrayList<String> toRemove = new java.util.ArrayList<>();
        // IDs that are not in regions are dropped, so a call with only unknown IDs finishes at
        // once through the empty-list path in removeGeofencesById.
        for (String geofenceID : id)
            for (SimpleGeofence geofence : regions)
                if (geofenceID.contentEquals(geofence.getGeofenceID())) {
                    toRemove.add(geofenceID);
                    removedRegions.add(geofence);
                }
        removeGeofencesById(toRemove);
    }

    /**
     * An immutable record of one region. It is Serializable so it can be stored as a Base64 string
     * and read back by deserializeGeofence. It declares no serialVersionUID, so changing its
     * fields can make previously stored entries fail to read, and those then come back null.
     */
    public static class SimpleGeofence implements Serializable {
        public final String
                geofenceId, geofenceData, presentation, regionGroup;
        public final double latitude, longitude;
        public final float radius;

        public SimpleGeofence(String id, double latitude, double longitude, float radius, String data, String presentation, String group) {
            geofenceId = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            geofenceData = data;
            this.presentation = presentation;
            regionGroup = group;
        }

        @androidx.annotation.Keep
        public String getGeofenceID() {
            return geofenceId;
        }

        @androidx.annotation.Keep
        public double getLatitude() {
            return latitude;
        }

        @androidx.annotation.Keep
        public double getLongitude() {
            return longitude;
        }

        @androidx.annotation.Keep
        public float getRadius() {
            return radius;
        }

        @androidx.annotation.Keep
        public String getGeofenceData() {
            return geofenceData;
        }

        @androidx.annotation.Keep
        public String getGeofencePresentation() {
            return presentation;
        }
    }

    public static PendingIntent buildGeofencePendingIntent(android.content.Context context) {
        // The intent uses request code 0 and names both the receiver class and the package. On S
        // and later, FLAG_MUTABLE is added because those versions require the mutability to be
        // stated.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceBroadcastReceiver.class).setPackage(context.getPackageName()),
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static SimpleGeofence deserializeGeofence(String source) {
        SimpleGeofence result = null;
        // Any exception, such as malformed Base64 or a stored object of another class, is printed
        // and returns null, which callers skip.
        try {
            java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(Base64.decode(source,
                    Base64.DEFAULT)));
            result = (SimpleGeofence) in.readObject();
            // The stream is closed only when reading succeeds.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @androidx.annotation.Keep
    public static Object getMonitoredRegion(Context context, String id) {
        // This reads straight from storage rather than from regions, so it needs no instance. It
        // returns null whenever the ID cannot be read back.
        return deserializeGeofence(context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getString(id, null));
    }

    /**
     * An in-memory mirror of the stored regions; the listeners add and remove entries here after
     * each successful operation.
     */
    public final ArrayList<SimpleGeofence> regions = new ArrayList<>();
    public final SharedPreferences prefs;
}
