/*
 * Reflective strategy over three Field handles taken at construction. clearNextServedView nulls
 * out one field on the given InputMethodManager, getLock returns another field's raw value, and
 * getServedView returns the third as a View.
 */
package androidx.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public final class ReflectiveImmServedViewCleaner extends ImmServedViewCleaner {
    public final Field nextServedViewField;
    public final Field lockField;
    public final Field servedViewField;

    /**
     * Constructor order differs from declaration order: lockField is set first, then servedViewField,
     * then nextServedViewField, which is the field that clearNextServedView clears.
     */
    public ReflectiveImmServedViewCleaner(Field lockField, Field servedViewField, Field nextServedViewField) {
        this.lockField = lockField;
        this.servedViewField = servedViewField;
        this.nextServedViewField = nextServedViewField;
    }

    @Override // androidx.activity.ImmServedViewCleaner
    public final boolean clearNextServedView(InputMethodManager inputMethodManager) {
        try {
            this.nextServedViewField.set(inputMethodManager, null);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    @Override // androidx.activity.ImmServedViewCleaner
    public final Object getLock(InputMethodManager inputMethodManager) {
        try {
            return this.lockField.get(inputMethodManager);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    @Override // androidx.activity.ImmServedViewCleaner
    public final View getServedView(InputMethodManager inputMethodManager) {
        try {
            return (View) this.servedViewField.get(inputMethodManager);
        } catch (IllegalAccessException | ClassCastException e) {
            return null;
        }
    }
}
