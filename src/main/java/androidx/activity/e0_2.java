/*
 * Fallback strategy that reports failure on every call through false or null. It holds no state,
 * so the single shared instance a can serve all callers.
 */
package androidx.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class e0_2 extends c0_2 {
    public static final e0_2 a = new e0_2();

    @Override // androidx.activity.c0_2
    public final boolean a(InputMethodManager inputMethodManager) {
        return false;
    }

    @Override // androidx.activity.c0_2
    public final Object b(InputMethodManager inputMethodManager) {
        return null;
    }

    @Override // androidx.activity.c0_2
    public final View c(InputMethodManager inputMethodManager) {
        return null;
    }
}
