package com.app.mobile;

import android.os.Build;
import android.telecom.Connection;

import com.e1c.mobile.videocalls.VoIPService;

public final class VoipConnection extends Connection {
	public VoipConnection() {
		Utils.logMessage("VoIPConnection.VoIPConnection()");
		setAudioModeIsVoip(true);

		if (Build.VERSION.SDK_INT >= 26) {
			ConnectionCompat.setVoipProperties(this);
		}
	}

	@Override
	public final void onAnswer() {
		Utils.logMessage("VoIPConnection.onAnswer()");
		super.onAnswer();
	}

	@Override
	public final void onDisconnect() {
		Utils.logMessage("VoIPConnection.onDisconnect()");
		super.onDisconnect();

		VoIPService voipService = VoIPService.getSharedInstance();
		if (voipService != null) {
			voipService.onDisconnectCallFromConnection();
		}
	}


	@Override
	public final void onMuteStateChanged(boolean isMuted) {
		Utils.logValue("VoIPConnection.onMuteStateChanged()", isMuted ? "muted" : "not muted");
		super.onMuteStateChanged(isMuted);
	}

	@Override
	public final void onShowIncomingCallUi() {
		Utils.logMessage("VoIPConnection.onShowIncomingCallUi");
		VoIPService voipService = VoIPService.getSharedInstance();

		if (voipService != null) {
			voipService.showIncomingCallUI();
		}
	}

	@Override
	public final void onSilence() {
		Utils.logMessage("VoIPConnection.onSilence()");

		// the superclass method exists only from API 29
		if (Build.VERSION.SDK_INT >= 29) {
			super.onSilence();
		}
	}
}
