/*
 * Incoming-call screen that shows the app label and the caller name from the launch extras, with
 * decline and accept buttons. Decline broadcasts the service's decline action intent and removes
 * the task. Accept starts the service's app action intent for answering and finishes. At most one
 * instance is tracked in sSharedInstance, because a newly created screen finishes the previous
 * one. Both buttons do nothing while no VoIPService instance exists.
 */
package com.e1c.mobile.videocalls;

import akcl.dev.grm.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.app.mobile.Utils;

@Keep
public class VoIPIncomingCallActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static VoIPIncomingCallActivity sSharedInstance = null;

    public static VoIPIncomingCallActivity getSharedInstance() {
        return sSharedInstance;
    }

    public static void onDeclineButtonClicked(VoIPIncomingCallActivity activity, View source ) {
        activity.declineCall( source );
    }

    public static void onAcceptButtonClicked(VoIPIncomingCallActivity activity, View source ) {
        activity.acceptCall( source );
    }

    private void declineCall( View source ) {
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null ) {
            this.sendBroadcast(
                service.createActionIntent(CallAction.eDeclineCall));
            // finishAndRemoveTask also drops the task from the recents list.
            finishAndRemoveTask();
        }
    }

    private void acceptCall( View source ) {
        VoIPService service = VoIPService.getSharedInstance();
        if( service != null ) {
            this.startActivity( service.createAppActionIntent(CallAction.eAnswerCall) );
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_inc_call_layout);
        // A labelRes of 0 means the label is not a string resource, so the raw nonLocalizedLabel
        // text is shown.
        ApplicationInfo appInfo = getApplicationInfo();

        // fill app name
        ((TextView)findViewById(R.id.app_name)).setText(
            (appInfo.labelRes == 0)
                ? appInfo.nonLocalizedLabel.toString()
                : getString( appInfo.labelRes )
        );

        // The older screen is finished before the reference is replaced, so only the newest stays
        // tracked.
        if( sSharedInstance != null ) {
            sSharedInstance.finish();
        }

        sSharedInstance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( sSharedInstance == this ) {
            sSharedInstance = null;
        }
    }

    @Override
    public void onStart() {
        Utils.logMessage("VoipIncomingCallActivity onStart");
        super.onStart();
        Intent intent = getIntent();
        // A missing userName shows empty text. Without extras, the name view keeps its layout
        // text.
        Bundle b = intent.getExtras();
        if( b != null ) {
            String user = b.getString("userName", "");
            ((TextView)findViewById(R.id.caller_name)).setText( user );
            Utils.logValue("->", user);
        }

        // Code 0 goes with the decline button and 1 with the accept button, and the listeners are
        // installed again on every start.
        View.OnClickListener declineCallClickListener = new ActivityClickListener(this, 0);
        ((ImageButton)findViewById(R.id.call_decline_btn)).setOnClickListener(declineCallClickListener);

        View.OnClickListener acceptCallClickListener = new ActivityClickListener(this, 1);
        ((ImageButton)findViewById(R.id.call_accept_btn)).setOnClickListener(acceptCallClickListener);
    }
}
