/*
 * A child animation of an AnimationSet (one animated view property): whether it stays in the set,
 * the property bit it stands for in AnimationSet.activeFlags, the engine's completion handle, and
 * the end step that applies the set's final value and reports the end to the engine.
 */
package com.app.mobile;

import com.e1c.mobile.anim.AnimationSet;

public interface AnimationCallback
{
    boolean isPersistent();

    int getChangeFlags();

    void setNativeHandle(final long handle);

    void finishAnimation(final AnimationSet animationSet, final boolean flag);
}
