/*
 * Slides an OverflowPopup's overflow button horizontally by interpolating an X offset from fromX
 * to toX. The offset is added to 0 in right-to-left layouts and to the container width minus
 * offset otherwise. Both mode values run the same computation.
 */
package com.app.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SlideAnimation extends Animation {
    public final int mode;
    public final OverflowPopup target;
    public final float fromX;
    public final float toX;
    public final int offset;

    public SlideAnimation(OverflowPopup target, float fromX, float toX, int offset, int mode) {
        super();
        this.mode = mode;
        this.target = target;
        this.fromX = fromX;
        this.toX = toX;
        this.offset = offset;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        switch (this.mode) {
            case 0:
                // Example: container 400 wide, offset 48, fromX 0 and toX 48 at interpolatedTime
                // 0.5 in a left-to-right layout put the button at 400 - 48 + 24 = 376.
                float value = (this.toX - this.fromX) * interpolatedTime + this.fromX;
                OverflowPopup overflowPopup = this.target;
                overflowPopup.overflowButton.setX((overflowPopup.isRtl() ? 0 : overflowPopup.container.getWidth() - this.offset) + value);
                return;
            default:
                float value2 = (this.toX - this.fromX) * interpolatedTime + this.fromX;
                OverflowPopup overflowPopup2 = this.target;
                overflowPopup2.overflowButton.setX((overflowPopup2.isRtl() ? 0 : overflowPopup2.container.getWidth() - this.offset) + value2);
                return;
        }
    }
}
