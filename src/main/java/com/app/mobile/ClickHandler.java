/*
 * Handles clicks for several views, with kind choosing both the action and the expected type of
 * target. Kind 0 resets the play button while the activity is playing, 1 switches camera, and 2
 * cycles the flash mode and updates its icon. Any other kind treats target as an OverflowPopup and
 * forwards a MenuItem tag to its listener. A target whose type does not match its kind fails with
 * a cast exception.
 */
package com.app.mobile;

import akcl.dev.grm.R;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class ClickHandler implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                if(((CaptureActivity)this.target).isPlaying) {
                    ((CaptureActivity)this.target).resetPlayButton();
                }

                return;
            case 1:
                ((CaptureActivity)this.target).cameraController.switchCamera();
                return;
            case 2:
                CaptureActivity activity = (CaptureActivity)this.target;
                // Cycle the flash mode: off, on, auto
                activity.flashMode = (activity.flashMode + 1) % 3;
                Drawable icon;
                // 0 shows the off icon, 1 the on icon, and anything else the auto icon; Java's %
                // keeps the sign, so a negative starting value also shows auto.
                switch(activity.flashMode) {
                    case 0:
                        icon = ContextCompat.getDrawable(activity, R.drawable.camera_flash_off_btn);
                        break;
                    case 1:
                        icon = ContextCompat.getDrawable(activity, R.drawable.camera_flash_on_btn);
                        break;
                    default:
                        icon = ContextCompat.getDrawable(activity, R.drawable.camera_flash_auto_btn);
                }

                activity.flashButton.setImageDrawable(icon);
                // The controller gets the same 0–2 value the icon was chosen from.
                activity.cameraController.setFlashMode(activity.flashMode);
                return;
            default:
                // A view whose tag is not a MenuItem, or a popup without a listener, makes the
                // click do nothing.
                if(view.getTag() instanceof MenuItem) {
                    MenuItem.OnMenuItemClickListener listener = ((OverflowPopup)this.target).menuItemClickListener;
                    if(listener != null) {
                        listener.onMenuItemClick((MenuItem)view.getTag());
                        return;
                    }
                }

        }
    }
}
