/*
 * A failure listener for removals. It reports false to native code and leaves GeofenceTools' state
 * unchanged; its completion callback onComplete does nothing.
 */
package com.e1c.mobile.google;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public final class GeofenceFailureListener implements OnFailureListener, OnCompleteListener {
    @Override
    public void onComplete(Task task) {
    }

    @Override
    public void onFailure(Exception e) {
        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, false);
    }
}
