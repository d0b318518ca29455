/*
 * Callback for animation playback: it reports volume and paused state, takes the elapsed time and
 * starts an AnimationSet.
 */
package com.app.mobile;

import com.e1c.mobile.anim.AnimationSet;

public interface AnimationCallback
{
    int getVolume();

    boolean isPaused();

    void setElapsed(final long elapsed);

    void startAnimation(final AnimationSet animationSet, final boolean flag);
}
