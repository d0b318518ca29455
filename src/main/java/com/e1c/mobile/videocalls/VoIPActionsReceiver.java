/*
 * Forwards every broadcast it receives to the shared VoIPService's handleVoIPAction, and drops it
 * when no service instance exists.
 */
package com.e1c.mobile.videocalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

@Keep
public class VoIPActionsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null )
            service.handleVoIPAction(intent);
    }
}
