/*
 * Dismisses the static scanPopup of NfcNdefTagManager when the view is clicked.
 */
package com.app.mobile;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View view) {
        NfcNdefTagManager.scanPopup.dismiss();
    }
}
