package com.app.mobile;

import android.view.View;

import app.parcel2.w0;
import util.StringUtils;

public final class LayoutSnapshot {
    public final int type;

    public int left;
    public int top;

    public LayoutSnapshot(int i) {
        this.type = i;
    }

    public void captureBounds(w0 w) {
        View view = w.a;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.type) {
            case 6:
                StringBuilder sb = new StringBuilder("<");
                sb.append(this.left).append(' ');
                return StringUtils.appendToString(sb, this.top, '>');
            default:
                return super.toString();
        }
    }

    public LayoutSnapshot(int i, int i2, int i3) {
        this.type = i3;
        this.left = i;
        this.top = i2;
    }
}
