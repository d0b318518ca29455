// Stand-in for Huawei HMS Location Kit's com.huawei.hms.location.GeofenceService (not served by
// any registry): only the members the app calls. Without HMS Core nothing is registered.
package com.huawei.hms.location;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

import java.util.List;
import java.util.concurrent.Executor;

public class GeofenceService {
    public Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent pendingIntent) {
        return unavailable();
    }

    public Task<Void> deleteGeofenceList(List<String> geofenceIds) {
        return unavailable();
    }

    // A task that has already failed: its listeners run at once on their executor.
    private static Task<Void> unavailable() {
        return new Task<Void>() {
            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public Task<Void> addOnCompleteListener(Executor executor, OnCompleteListener<Void> listener) {
                final Task<Void> task = this;
                executor.execute(() -> listener.onComplete(task));
                return this;
            }
        };
    }
}
