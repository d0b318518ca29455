/*
 * A dialog button listener that does nothing, so pressing the button only dismisses the dialog.
 */
package com.app.mobile;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
