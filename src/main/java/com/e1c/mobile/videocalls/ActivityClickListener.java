/*
 * Routes a click in the incoming-call activity to a static handler chosen by actionId: 0 calls
 * onDeclineButtonClicked, and any other value calls onAcceptButtonClicked, passing the activity
 * and the clicked view.
 */
package com.e1c.mobile.videocalls;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
  public final VoIPIncomingCallActivity activity;
  public final int actionId;

  public ActivityClickListener(VoIPIncomingCallActivity activity, int actionId) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (actionId) {
      case 0:
        VoIPIncomingCallActivity.onDeclineButtonClicked(this.activity, view);
        return;

      default:
        VoIPIncomingCallActivity.onAcceptButtonClicked(this.activity, view);
    }
  }
}
