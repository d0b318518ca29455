/*
 * Height animation of the popup container while the overflow opens (mode 0) or closes (mode 1).
 * When the overflow opens upwards the container keeps its bottom edge in place: anchorY is the
 * container's top at the start (mode 0) or its bottom (mode 1).
 */
package com.app.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewResizeAnimation extends Animation {
    public final OverflowPopup host;
    public final int targetHeight;
    public final int startHeight;
    public final float anchorY;
    public final int mode;

    public ViewResizeAnimation(OverflowPopup host, int targetHeight, int startHeight, float anchorY, int mode) {
        this.host = host;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
        this.anchorY = anchorY;
        this.mode = mode;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        OverflowPopup popup = this.host;
        View container = popup.container;
        int height = this.startHeight + (int) (interpolatedTime * (this.targetHeight - this.startHeight));
        OverflowPopup.setFixedSize(container, container.getLayoutParams().width, height);
        if (popup.openOverflowUpwards) {
            if (this.mode == 0) {
                container.setY(this.anchorY - (container.getHeight() - this.startHeight));
            } else {
                container.setY(this.anchorY - container.getHeight());
            }
            popup.alignBottomViews();
        }
    }
}
