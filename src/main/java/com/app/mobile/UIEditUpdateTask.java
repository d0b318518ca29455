package com.app.mobile;

public final class UIEditUpdateTask implements Runnable {
    public final UIEdit edit;
    public final int start;
    public final int before;
    public final int count;

    public UIEditUpdateTask(UIEdit edit, int i, int i2, int i3) {
        this.edit = edit;
        this.start = i;
        this.before = i2;
        this.count = i3;
    }

    @Override
    public final void run() {
        long j = this.edit.nativeView;
        if (j != 0) {
            UIEdit.keyPressed(j, this.start, this.before, this.count);
        }
    }
}
