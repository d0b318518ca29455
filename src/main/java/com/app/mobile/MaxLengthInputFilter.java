package com.app.mobile;

import android.text.InputFilter;
import android.text.Spanned;

public final class MaxLengthInputFilter implements InputFilter {
    public final UIEdit edit;

    public int maxLength;

    public MaxLengthInputFilter(UIEdit edit) {
        this.edit = edit;
        this.maxLength = 0;
    }

    @Override
    public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        int i5 = this.maxLength;
        if (i5 == 0) {
            return null;
        }
        int length = i5 - (spanned.length() - (i4 - i3));
        UIEdit edit = this.edit;
        edit.pendingFlag = !edit.multiline && i2 - i > 2 && charSequence.charAt(i2 - 1) == '\n';
        if (length <= 0) {
            return "";
        }
        if (length >= i2 - i) {
            if (this.edit.pendingFlag) {
                return charSequence.subSequence(i, i2 - 1);
            }
            return null;
        }
        int i6 = length + i;
        // Do not cut a surrogate pair in half
        if (Character.isHighSurrogate(charSequence.charAt(i6 - 1)) && --i6 == i) {
            return "";
        }
        return charSequence.subSequence(i, i6);
    }
}
