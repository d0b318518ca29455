/*
 * Timer task that, on each run, posts an ActionRunnable of kind 0 carrying itself to host's UI
 * thread.
 */
package com.app.mobile;

import java.util.TimerTask;

public final class ColorToggleState extends TimerTask
{
    public boolean away;
    public final CaptureActivity host;

    public ColorToggleState(final CaptureActivity host) {
        super();
        this.host = host;
    }

    @Override
    public void run() {
        this.host.runOnUiThread(new ActionRunnable(0, this));
    }
}
