/*
 * Strategy for reaching InputMethodManager internals: clearNextServedView clears a field, and
 * getLock and getServedView read values; it has no-op and reflective implementations.
 */
package androidx.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class ImmServedViewCleaner {
    public abstract boolean clearNextServedView(InputMethodManager inputMethodManager);

    public abstract Object getLock(InputMethodManager inputMethodManager);

    public abstract View getServedView(InputMethodManager inputMethodManager);
}
