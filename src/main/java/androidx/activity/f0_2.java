/*
 * Reflective strategy over three Field handles taken at construction. a nulls out one field on the
 * given InputMethodManager, b returns another field's raw value, and c returns the third as a
 * View.
 */
package androidx.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public final class f0_2 extends c0_2 {
    public final Field c;
    public final Field a;
    public final Field b;

    /**
     * Constructor order differs from declaration order: field becomes a, field2 becomes b, and
     * field3 becomes c, which is the field that a clears.
     */
    public f0_2(Field field, Field field2, Field field3) {
        this.a = field;
        this.b = field2;
        this.c = field3;
    }

    @Override // androidx.activity.c0_2
    public final boolean a(InputMethodManager inputMethodManager) {
        try {
            this.c.set(inputMethodManager, null);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    @Override // androidx.activity.c0_2
    public final Object b(InputMethodManager inputMethodManager) {
        try {
            return this.a.get(inputMethodManager);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    @Override // androidx.activity.c0_2
    public final View c(InputMethodManager inputMethodManager) {
        try {
            return (View) this.b.get(inputMethodManager);
        } catch (IllegalAccessException | ClassCastException e) {
            return null;
        }
    }
}
