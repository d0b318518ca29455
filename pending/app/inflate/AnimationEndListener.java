/*
 * In the animation role, onAnimationStart calls ActionBarContextView.a and clears cancelled, and
 * cancel sets it. A later onAnimationEnd then either does nothing or clears the view's f field and
 * calls ActionBarContextView.b with pendingOffset.
 */
package app.inflate;

import androidx.appcompat.widget.ActionBarContextView;

import animation.AnimationListener;

/**
 * Serves two roles: with the no-argument constructor it is the 64 KiB history
 * buffer of the Deflate64 decoder (target holds the bytes, pendingOffset the write
 * position and cancelled whether the buffer has wrapped around); with a view it
 * listens to that view's visibility animation.
 */
public final class AnimationEndListener implements AnimationListener {
    public final Object target;
    public boolean cancelled = false;
    public int pendingOffset = 0;

    /**
     * In the history role the decoders write at pendingOffset with wrap-around at 65536, and they
     * set cancelled when an index wraps.
     */
    public AnimationEndListener() {
        this.target = new byte[65536];
    }

    @Override
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void onAnimationEnd() {
        // An end that follows cancel without a new start leaves the view untouched.
        if (this.cancelled) {
            return;
        }
        ActionBarContextView actionBarContextView = (ActionBarContextView) this.target;
        actionBarContextView.f = null;
        ActionBarContextView.b(actionBarContextView, this.pendingOffset);
    }

    @Override
    public void onAnimationStart() {
        ActionBarContextView.a((ActionBarContextView) this.target);
        this.cancelled = false;
    }

    public AnimationEndListener(ActionBarContextView actionBarContextView) {
        this.target = actionBarContextView;
        this.cancelled = false;
    }
}
