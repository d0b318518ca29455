/*
 * Animates an OverflowPopup's container width frame by frame, keeping one edge fixed and
 * repositioning the popup's collapsed button and list view inside it. The mode only swaps which of
 * startValue and endValue sets each child's offset.
 */
package com.app.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SlideAnimation2 extends Animation {

    public final OverflowPopup host;
    public final int startValue;
    public final int endValue;
    public final float startX;
    public final float endX;
    public final int mode;

    public SlideAnimation2(OverflowPopup host, int startValue, int endValue, float startX, float endX, int mode)
    {
        super();
        this.mode = mode;
        this.host = host;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startX = startX;
        this.endX = endX;
    }

    public void applyTransformation(float interpolatedTime, Transformation t)
    {
        switch (this.mode) {
            case 0: {
                // Width runs from endValue at time 0 to startValue at time 1: with startValue 400,
                // endValue 100 and time 0.5 it is 100 + (int)(0.5 * 300) = 250. Height keeps the
                // current layout height.
                int animatedValue = (int) (interpolatedTime * (this.startValue - this.endValue));
                int newWidth = this.endValue + animatedValue;
                OverflowPopup popup = this.host;
                View listView = popup.listView;
                View collapsedButton = popup.collapsedButton;
                View container = popup.container;
                int currentHeight = container.getLayoutParams().height;
                OverflowPopup.setFixedSize(container, newWidth, currentHeight);
                // In right-to-left layout the container's left edge stays at startX and both
                // children sit at its left.
                if (popup.isRtl()) {
                    container.setX(this.startX);
                    collapsedButton.setX(0.0f);
                    listView.setX(0.0f);
                } else {
                    // Otherwise the right edge stays at endX, and each child is shifted right:
                    // collapsedButton by container width minus endValue, listView by container
                    // width minus startValue.
                    float controlStartX = container.getWidth();
                    container.setX(this.endX - controlStartX);
                    int containerWidth = container.getWidth();
                    int offset = containerWidth - this.endValue;
                    collapsedButton.setX(offset);
                    int width = container.getWidth();
                    offset = width - this.startValue;
                    listView.setX(offset);
                }
                break;
            }
            default: {
                // Same width and edges as mode 0, but collapsedButton is offset by width minus
                // startValue and listView by width minus endValue.
                int duration = (int)((this.startValue - this.endValue) * interpolatedTime);
                int width = this.endValue + duration;
                OverflowPopup hostView = this.host;
                View lv = hostView.listView;
                View cb = hostView.collapsedButton;
                View container = hostView.container;
                int height = container.getLayoutParams().height;
                OverflowPopup.setFixedSize(container, width, height);
                if (hostView.isRtl()) {
                    container.setX(this.startX);
                    cb.setX(0.0f);
                    lv.setX(0.0f);
                } else {
                    float startPosX = this.endX;
                    float containerWidth = container.getWidth();
                    float containerNewX = startPosX - containerWidth;
                    container.setX(containerNewX);
                    float containerCenterX = container.getWidth();
                    float containerRight = this.startValue;
                    float newTransX = containerCenterX - containerRight;
                    cb.setX(newTransX);
                    float containerCenterX2 = container.getWidth();
                    float containerRightEdge = this.endValue;
                    float newBottomX = containerCenterX2 - containerRightEdge;
                    lv.setX(newBottomX);
                }
                break;
            }
        }
    }
}
