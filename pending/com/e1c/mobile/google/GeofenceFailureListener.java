/*
 * A failure listener for removals. It reports false to native code and leaves GeofenceTools' state
 * unchanged; its task callback d does nothing.
 */
package com.e1c.mobile.google;

import l4.d_2;
import l4.o_2;

public final class GeofenceFailureListener implements d_2, l4.c_2 {
    @Override
    public void d(o_2 task) {
    }

    @Override
    public void onFailure(Exception e) {
        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, false);
    }
}
