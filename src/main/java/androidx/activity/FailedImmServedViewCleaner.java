/*
 * Fallback strategy that reports failure on every call through false or null. It holds no state,
 * so the single shared instance INSTANCE can serve all callers.
 */
package androidx.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FailedImmServedViewCleaner extends ImmServedViewCleaner {
    public static final FailedImmServedViewCleaner INSTANCE = new FailedImmServedViewCleaner();

    @Override // androidx.activity.ImmServedViewCleaner
    public final boolean clearNextServedView(InputMethodManager inputMethodManager) {
        return false;
    }

    @Override // androidx.activity.ImmServedViewCleaner
    public final Object getLock(InputMethodManager inputMethodManager) {
        return null;
    }

    @Override // androidx.activity.ImmServedViewCleaner
    public final View getServedView(InputMethodManager inputMethodManager) {
        return null;
    }
}
