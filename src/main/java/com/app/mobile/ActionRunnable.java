/*
 * Runs one of three UI actions picked by kind on a target cast to the type that kind expects. Kind
 * 0 toggles a record button's tint, kind 1 reports that native recording stopped, and every other
 * value refreshes a video renderer view.
 */
package com.app.mobile;

import android.widget.ImageView;

public final class ActionRunnable implements Runnable
{
    public final int kind;
    public final Object target;

    public ActionRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The default branch is listed first but only matches kinds other than 0 and 1. A target
        // of the wrong type for its kind makes the cast throw ClassCastException.
        switch (kind) {
            default: {
                ((UIRTCVideoRendererView)target).refreshView();
                break;
            }
            case 1: {
                ((MultimediaToolsImpl)target).notifyNativeRecordingStopped();
                break;
            }
            case 0: {
                final ColorToggleState t = (ColorToggleState)target;
                final boolean active = t.away;
                // The flag is flipped before the color is chosen, so the tint follows the old
                // value: a true state paints -5888224 and stores false.
                t.away = (active ^ true);
                final CaptureActivity activity = t.host;
                ImageView imageView;
                int colorFilter;
                if (active) {
                    imageView = activity.recordButton;
                    colorFilter = -5888224;
                }
                else {
                    imageView = activity.recordButton;
                    colorFilter = -181455;
                }
                imageView.setColorFilter(colorFilter);
                // postInvalidate queues the redraw through the view's handler, so it also works
                // off the UI thread.
                activity.recordButton.postInvalidate();
                break;
            }
        }
    }
}
