package com.app.mobile;

import android.os.Build;
import android.telecom.Connection;

import com.e1c.mobile.videocalls.VoIPService;

public final class VoipConnection extends Connection {
	public VoipConnection() {
		Utils.j("VoIPConnection.VoIPConnection()");
		setAudioModeIsVoip(true);

		if (Build.VERSION.SDK_INT >= 26) {
			ConnectionCompat.setVoipProperties(this);
		}
	}

	@Override
	public final void onAnswer() {
		Utils.j("VoIPConnection.onAnswer()");
		super.onAnswer();
	}

	@Override
	public final void onDisconnect() {
		Utils.j("VoIPConnection.onDisconnect()");
		super.onDisconnect();

		VoIPService voipService = VoIPService.getSharedInstance();
		if (voipService != null) {
			voipService.onDisconnectCallFromConnection();
		}
	}


	@Override
	public final void onMuteStateChanged(boolean isMuted) {
		Utils.h("VoIPConnection.onMuteStateChanged()", isMuted ? "muted" : "not muted");
		super.onMuteStateChanged(isMuted);
	}

	@Override
	public final void onShowIncomingCallUi() {
		Utils.j("VoIPConnection.onShowIncomingCallUi");
		VoIPService voipService = VoIPService.getSharedInstance();

		if (voipService != null) {
			voipService.showIncomingCallUI();
		}
	}

	@Override
	public final void onSilence() {
		Utils.j("VoIPConnection.onSilence()");

		// the superclass method exists only from API 29
		if (Build.VERSION.SDK_INT >= 29) {
			super.onSilence();
		}
	}
}
