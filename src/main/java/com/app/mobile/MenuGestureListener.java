/*
 * Handles gestures for a PreviewHolder. A double tap in state 0 animates the zoom to 3 or back to
 * 1 around the tap point. A confirmed single tap and a long press become the owner's click and
 * long-click. A fling stops any running FlingRunnable and starts a new one.
 */
package com.app.mobile;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

public final class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PreviewHolder owner;

    public MenuGestureListener(PreviewHolder owner) {
        super();
        this.owner = owner;
    }

    public final boolean onDoubleTap(MotionEvent event) {
        if(this.owner.state == 0) {
            PreviewHolder owner = this.owner;
            float zoom;
            // Only a zoom of exactly 1 goes to 3; any other value, such as 2.5, goes back to 1.
            if(owner.currentZoom == 1.0F) {
                zoom = 3.0F;
            } else {
                zoom = 1.0F;
            }

            owner.postOnAnimation(new ImageMatrixAnimator(owner, zoom, event.getX(), event.getY(), false));
            return true;
        } else {
            return false;
        }
    }

    public final boolean onSingleTapConfirmed(MotionEvent event) {
        return this.owner.performClick();
    }

    public final boolean onDoubleTapEvent(MotionEvent event) {
        // Returning false leaves the events within a double tap unhandled here.
        return false;
    }

    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        PreviewHolder owner = this.owner;
        FlingRunnable fling = owner.flingRunnable;
        // Stop the running fling before starting a new one
        if(fling != null && fling.scroller != null) {
            PreviewHolder.setState(fling.owner, 0);
            OverScroller scroller = fling.scroller;
            scroller.forceFinished(true);
        }

        // The new FlingRunnable sets state 3 and starts its scroller at once; posting it drives
        // the frames.
        owner.flingRunnable = new FlingRunnable(owner, owner.getContext(), (int)velocityX, (int)velocityY);
        owner.postOnAnimation(owner.flingRunnable);
        // The default implementation returns false, so the fling is reported as not consumed.
        return super.onFling(start, end, velocityX, velocityY);
    }

    public final void onLongPress(MotionEvent event) {
        this.owner.performLongClick();
    }
}
