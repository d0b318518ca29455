/*
 * Limits the text of a UIEdit to maxLength characters, where 0 turns the limit off. For each
 * change it works out the room left once the replaced range is removed, then trims the inserted
 * text to fit. It also records in the edit's pendingFlag whether a single-line field is getting
 * more than two characters that end in a newline.
 */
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
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int limit = this.maxLength;
        if (limit == 0) {
            return null;
        }
        // Example: limit 10, dest of 8 characters with 2 of them replaced leaves 10 - (8 - 2) = 4
        // free characters.
        int length = limit - (dest.length() - (dend - dstart));
        UIEdit edit = this.edit;
        edit.pendingFlag = !edit.multiline && end - start > 2 && source.charAt(end - 1) == '\n';
        if (length <= 0) {
            return "";
        }
        if (length >= end - start) {
            if (this.edit.pendingFlag) {
                // The text fits, but the trailing newline is dropped for single-line fields; null
                // keeps the source as it is.
                return source.subSequence(start, end - 1);
            }
            return null;
        }
        int cutEnd = length + start;
        // Do not cut a surrogate pair in half
        if (Character.isHighSurrogate(source.charAt(cutEnd - 1)) && --cutEnd == start) {
            return "";
        }
        return source.subSequence(start, cutEnd);
    }
}
