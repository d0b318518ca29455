/*
 * Dialog button handler that, on click, first cancels the stored CancellationSignal and then
 * reports result code 1 with no data to the stored ActionCallback.
 */
package com.app.mobile;

import android.content.DialogInterface;
import android.os.CancellationSignal;

public final class CancelOnClickListener implements DialogInterface.OnClickListener
{
    public final CancellationSignal cancellationSignal;
    public final ActionCallback callback;

    public CancelOnClickListener(CancellationSignal cancellationSignal, ActionCallback callback)
    {
        this.cancellationSignal = cancellationSignal;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        cancellationSignal.cancel();
        callback.onResult(1, null);
    }
}
