/*
 * Animates a fling of a PreviewHolder's image. The constructor sets the owner to state 3, reads
 * the image's current translation and starts an OverScroller within the allowed range. Each run
 * moves imageMatrix by the distance covered since the last frame, lets the owner fix the
 * translation, applies the matrix and posts itself again. When the scroller finishes, scroller is
 * set to null, which the touch and gesture listeners use to tell whether a fling is running.
 */
package com.app.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.OverScroller;

public final class FlingRunnable implements Runnable {
    public int lastX;
    public int lastY;
    public final PreviewHolder owner;
    public OverScroller scroller;

    public FlingRunnable(PreviewHolder owner, Context context, int velocityX, int velocityY) {
        this.owner = owner;
        PreviewHolder.setState(owner, 3);
        this.scroller = new OverScroller(context);
        Matrix matrix = owner.imageMatrix;
        float[] values = owner.matrixValues;
        matrix.getValues(values);
        int startX = (int)values[Matrix.MTRANS_X];
        int startY = (int)values[Matrix.MTRANS_Y];
        float imageWidth = PreviewHolder.getImageWidth(owner);
        int viewWidth = owner.viewWidth;
        int minX;
        int maxX;
        // An image smaller than the view stays where it is
        if(imageWidth > viewWidth) {
            minX = viewWidth - (int)PreviewHolder.getImageWidth(owner);
            maxX = 0;
        } else {
            minX = startX;
            maxX = minX;
        }

        float imageHeight = PreviewHolder.getImageHeight(owner);
        int viewHeight = owner.viewHeight;
        int minY;
        int maxY;
        if(imageHeight > viewHeight) {
            minY = viewHeight - (int)PreviewHolder.getImageHeight(owner);
            maxY = 0;
        } else {
            minY = startY;
            maxY = minY;
        }

        this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        this.lastX = startX;
        this.lastY = startY;
    }

    public final void run() {
        if(this.scroller.isFinished()) {
            // A null scroller marks the fling as over and stops the reposting.
            this.scroller = null;
        } else {
            if(this.scroller.computeScrollOffset()) {
                // postTranslate is relative, so only the change since the previous frame is
                // applied, then lastX and lastY advance.
                this.owner.imageMatrix.postTranslate(this.scroller.getCurrX() - this.lastX, this.scroller.getCurrY() - this.lastY);
                this.lastX = this.scroller.getCurrX();
                this.lastY = this.scroller.getCurrY();
                this.owner.fixTranslation();
                this.owner.setImageMatrix(this.owner.imageMatrix);
                this.owner.postOnAnimation(this);
            }

        }
    }
}
