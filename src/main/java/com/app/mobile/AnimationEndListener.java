/*
 * Drives an OverflowPopup's views around an animation. When it starts, the overflow button is
 * disabled and the collapsed button and list are shown. When it ends, a MultiTaskRunnable(6) is
 * posted to the popup's container, so that work runs on a later pass of the view's message queue
 * rather than inside the animation callback.
 */
package com.app.mobile;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final OverflowPopup owner;

    public AnimationEndListener(OverflowPopup owner) {
        this.owner = owner;
    }

    public final void onAnimationEnd(Animation animation) {
        this.owner.container.post(new MultiTaskRunnable(6, this));
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        this.owner.overflowButton.setEnabled(false);
        this.owner.collapsedButton.setVisibility(View.VISIBLE);
        this.owner.listView.setVisibility(View.VISIBLE);
    }
}
