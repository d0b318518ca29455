/*
 * Lets touches inside a region reach the view as usual and forwards every other touch to the
 * application's activity. Touches outside the region are shifted from this view's window into the
 * activity window's coordinates before dispatch and are always reported as consumed.
 */
package com.app.mobile;

import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

public final class RegionTouchListener implements View.OnTouchListener {
    public final Region region;

    public RegionTouchListener(Region region) {
        this.region = region;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        // Coordinates are rounded to whole pixels for the region test; returning false lets the
        // view handle the touch.
        if (this.region.contains(Math.round(event.getX()), Math.round(event.getY()))) {
            return false;
        }
        if (App.sActivity != null) {
            final int[] array = new int[2];
            final int[] array2 = new int[2];
            view.getRootView().getLocationOnScreen(array);
            App.sActivity.getWindow().getDecorView().getRootView().getLocationOnScreen(array2);
            // Translate the event into the activity window's coordinates and forward it there
            event.offsetLocation(array[0] - array2[0], array[1] - array2[1]);
            App.sActivity.dispatchTouchEvent(event);
        }
        // Consumed even when no activity exists, so in that case the touch is dropped.
        return true;
    }
}
