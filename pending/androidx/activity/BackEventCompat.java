/*
 * Snapshot of a platform back gesture event. The constructor copies the touch position, progress
 * and swipe edge out of a BackEvent into public final fields, and toString renders them for
 * logging.
 */
package androidx.activity;

import android.window.BackEvent;

import stringutil.StringTemplates;

public final class BackEventCompat {
    public final float progress;
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;

    /**
     * All four values are read before any field is assigned. Afterwards the object is immutable
     * and keeps no reference to the BackEvent.
     */
    public BackEventCompat(BackEvent backEvent) {
        float touchX = a_2.c(backEvent);
        float touchY = a_2.d(backEvent);
        float progress = a_2.a(backEvent);
        int swipeEdge = a_2.b(backEvent);
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BackEventCompat{touchX=");
        sb.append(this.touchX);
        sb.append(", touchY=");
        sb.append(this.touchY);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", swipeEdge=");
        return StringTemplates.appendAndClose(sb, this.swipeEdge, '}');
    }
}
