package com.app.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SlideAnimation extends Animation {
    public final int mode;
    public final OverflowPopup target;
    public final float fromX;
    public final float toX;
    public final int offset;

    public SlideAnimation(OverflowPopup overflowPopup, float f, float f2, int i, int i2) {
        super();
        this.mode = i2;
        this.target = overflowPopup;
        this.fromX = f;
        this.toX = f2;
        this.offset = i;
    }

    @Override
    public final void applyTransformation(float f, Transformation transformation) {
        switch (this.mode) {
            case 0:
                float value = (this.toX - this.fromX) * f + this.fromX;
                OverflowPopup overflowPopup = this.target;
                overflowPopup.overflowButton.setX((overflowPopup.isRtl() ? 0 : overflowPopup.container.getWidth() - this.offset) + value);
                return;
            default:
                float value2 = (this.toX - this.fromX) * f + this.fromX;
                OverflowPopup overflowPopup2 = this.target;
                overflowPopup2.overflowButton.setX((overflowPopup2.isRtl() ? 0 : overflowPopup2.container.getWidth() - this.offset) + value2);
                return;
        }
    }
}
