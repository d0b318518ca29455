/*
 * Animator listener that closes an OverflowPopup's window when the animation it watches ends.
 */
package com.app.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class DismissAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final OverflowPopup host;

    public DismissAnimatorListener(OverflowPopup host, int mode)
    {
        super();
        this.mode = mode;
        this.host = host;
    }

    public void onAnimationEnd(Animator animation)
    {
        switch (this.mode) {
            // Mode 0 also removes every child of the popup's container after dismissing; any other
            // mode only dismisses the window.
            case 0:
                OverflowPopup popup = this.host;
                popup.popupWindow.dismiss();
                popup.container.removeAllViews();
                break;
            default:
                this.host.popupWindow.dismiss();
                break;
        }
    }
}
