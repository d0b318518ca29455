/*
 * Strategy for reaching InputMethodManager internals: a clears a field, and b and c read values;
 * it has no-op and reflective implementations.
 */
package androidx.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class c0_2 {
    public abstract boolean a(InputMethodManager inputMethodManager);

    public abstract Object b(InputMethodManager inputMethodManager);

    public abstract View c(InputMethodManager inputMethodManager);
}
