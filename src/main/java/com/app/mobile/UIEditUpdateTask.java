/*
 * Carries one key event for a UIEdit and forwards it to native code when run, skipping it when the
 * edit's native view handle is zero.
 */
package com.app.mobile;

public final class UIEditUpdateTask implements Runnable {
    public final UIEdit edit;
    public final int action;
    public final int keyCode;
    public final int metaState;

    public UIEditUpdateTask(UIEdit edit, int action, int keyCode, int metaState) {
        this.edit = edit;
        this.action = action;
        this.keyCode = keyCode;
        this.metaState = metaState;
    }

    @Override
    public final void run() {
        // The handle is read at run time rather than at construction, so a handle cleared before
        // the task runs is honoured.
        long nativeView = this.edit.nativeView;
        if (nativeView != 0) {
            UIEdit.keyPressed(nativeView, this.action, this.keyCode, this.metaState);
        }
    }
}
