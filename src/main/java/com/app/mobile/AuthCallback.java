package com.app.mobile;

import android.hardware.fingerprint.FingerprintManager;

public final class AuthCallback extends FingerprintManager.AuthenticationCallback {
	public final Biometrics.FingerprintDialog dialog;

	public AuthCallback(Biometrics.FingerprintDialog fingerprintDialog) {
		dialog = fingerprintDialog;
	}

	@Override
	public final void onAuthenticationError(int errMsgId, CharSequence errString) {
		super.onAuthenticationError(errMsgId, errString);

		if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED || errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
			dialog.dismiss();
			dialog.callback.onResult(1, null);
		} else {
			dialog.authCallback.obtainMessage(2, errMsgId, 0, errString).sendToTarget();
		}
	}

	@Override
	public final void onAuthenticationFailed() {
		super.onAuthenticationFailed();
		dialog.authCallback.obtainMessage(1, Utils.NativeLoadString("IDS_FINGERPRINT_NOT_RECOGNIZED")).sendToTarget();
	}

	@Override
	public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		super.onAuthenticationHelp(helpMsgId, helpString);
		dialog.authCallback.obtainMessage(1, helpString).sendToTarget();
	}

	@Override
	public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		super.onAuthenticationSucceeded(result);
		dialog.authCallback.obtainMessage(3, 0, 0).sendToTarget();
	}
}
