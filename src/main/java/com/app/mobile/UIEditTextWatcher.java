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
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        UIEdit.textChanged(this.edit.nativeView, TextUtils.substring(charSequence, i, i3 + i), i, i2);
    }
}
