/*
 * Holds a type code and two integers. toString prints type 6 as "<width height>" and falls back to
 * the default Object form for any other type.
 */
package com.app.mobile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LayoutSnapshot {
    public final int type;

    public int width;
    public int height;

    public LayoutSnapshot(int type) {
        this.type = type;
    }

    /**
     * Stores the item view's left and top edges in width and height, not its size.
     */
    public void captureBounds(RecyclerView.ViewHolder w) {
        View view = w.itemView;
        this.width = view.getLeft();
        this.height = view.getTop();
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.type) {
            case 6:
                // Example: type 6 with width 10 and height 20 prints "<10 20>".
                StringBuilder sb = new StringBuilder("<");
                sb.append(this.width).append(' ');
                return sb.append(this.height).append('>').toString();
            default:
                return super.toString();
        }
    }

    public LayoutSnapshot(int width, int height, int type) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
