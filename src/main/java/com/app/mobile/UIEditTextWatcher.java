/*
 * Passes text changes of a UIEdit to native code. Each change is reported with its inserted
 * substring, its start and the length it replaced. After each edit, the field's pending text
 * handling is applied to the editable.
 */
package com.app.mobile;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public final class UIEditTextWatcher implements TextWatcher {
    public final UIEdit edit;

    public UIEditTextWatcher(UIEdit edit) {
        this.edit = edit;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        this.edit.applyPendingText(editable);
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.substring takes a start and an end index, so count + start marks the end of
        // the newly inserted run.
        UIEdit.textChanged(this.edit.nativeView, TextUtils.substring(s, start, count + start), start, before);
    }
}
