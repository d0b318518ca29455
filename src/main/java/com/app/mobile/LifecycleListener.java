/*
 * Interface with callbacks for start, resume, pause, stop, destroy and rotation events, each
 * taking no arguments.
 */
package com.app.mobile;

public interface LifecycleListener
{
    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onRotate();
}
