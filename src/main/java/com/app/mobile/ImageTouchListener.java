/*
 * Handles touches on a PreviewHolder's image. Every event first goes to the scale and gesture
 * detectors. In states 0, 1 and 3, a down stops any running fling and enters state 1, a move in
 * state 1 drags the image, and an up returns to state 0. The matrix is applied and the event
 * consumed every time.
 */
package com.app.mobile;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

public final class ImageTouchListener implements View.OnTouchListener {
    public final PointF lastTouch;
    public final PreviewHolder owner;

    public ImageTouchListener(PreviewHolder owner) {
        this.owner = owner;
        this.lastTouch = new PointF();
    }

    public final boolean onTouch(View view, MotionEvent event) {
        PreviewHolder owner = this.owner;
        Matrix matrix = owner.imageMatrix;
        owner.scaleDetector.onTouchEvent(event);
        owner.gestureDetector.onTouchEvent(event);
        int state = owner.state;
        // Any other state skips drag handling, but the matrix is still applied at the end.
        if(state == 0 || state == 1 || state == 3) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastTouch.set(event.getX(), event.getY());
                    FlingRunnable fling = owner.flingRunnable;
                    // Stops the fling the same way onFling does: the state is set back to 0 and
                    // the scroller is forced to finish.
                    if(fling != null && fling.scroller != null) {
                        PreviewHolder.setState(fling.owner, 0);
                        OverScroller scroller = fling.scroller;
                        scroller.forceFinished(true);
                    }

                    PreviewHolder.setState(owner, 1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    PreviewHolder.setState(owner, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the last recorded touch point, not from where the
                    // gesture began.
                    float deltaX = event.getX() - this.lastTouch.x;
                    float deltaY = event.getY() - this.lastTouch.y;
                    if(owner.state == 1) {
                        // Drag only along the sides where the image is larger than the view
                        float imageWidth = PreviewHolder.getImageWidth(owner);
                        int viewSide = owner.viewWidth;
                        float translateY = 0.0F;
                        float translateX;
                        // An image no wider than the view gets no horizontal movement, and the
                        // same check applies vertically.
                        if(imageWidth <= viewSide) {
                            translateX = 0.0F;
                        } else {
                            translateX = deltaX;
                        }

                        float imageHeight = PreviewHolder.getImageHeight(owner);
                        viewSide = owner.viewHeight;
                        if(imageHeight > viewSide) {
                            translateY = deltaY;
                        }

                        matrix.postTranslate(translateX, translateY);
                        owner.fixTranslation();
                        // Updated only while dragging, so each move's delta is relative to the
                        // previous handled move.
                        this.lastTouch.set(event.getX(), event.getY());
                    }
            }
        }

        owner.setImageMatrix(matrix);
        // Returning true keeps the view receiving the rest of the gesture's events.
        return true;
    }
}
