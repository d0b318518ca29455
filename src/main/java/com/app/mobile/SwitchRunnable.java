/*
 * Runs UIThread.runQueued for action 0 and App.setStatusBarStyle(true) for any other action.
 */
package com.app.mobile;

public final class SwitchRunnable implements Runnable {
    public final int action;

    public SwitchRunnable(int action) {
        this.action = action;
    }

    public final void run() {
        switch(this.action) {
            case 0:
                UIThread.runQueued();
                return;
            default:
                App.setStatusBarStyle(true);
        }
    }
}
