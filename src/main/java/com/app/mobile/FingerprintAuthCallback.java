package com.app.mobile;

import android.os.Handler;
import android.os.Message;

public final class FingerprintAuthCallback extends Handler {

	public final Biometrics.FingerprintDialog dialog;

	public FingerprintAuthCallback(Biometrics.FingerprintDialog fingerprintDialog) {
		dialog = fingerprintDialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				dialog.updateIcon(2);
				dialog.errorView.setTextColor(dialog.errorColor);
				dialog.errorView.setText((CharSequence) msg.obj);
				removeMessages(4);
				sendMessageDelayed(obtainMessage(4), 2000L);
				return;
			}

			case 2: {
				dialog.updateIcon(2);
				dialog.errorView.setTextColor(dialog.errorColor);
				dialog.errorView.setText((CharSequence) msg.obj);
				removeMessages(4);
				sendMessageDelayed(obtainMessage(3, 2, 0, msg.obj), 2000L);
				return;
			}

			case 3: {
				dialog.dismiss();
				dialog.callback.onResult(msg.arg1, msg.obj != null ? msg.obj.toString() : null);
				return;
			}

			case 4: {
				dialog.updateIcon(1);
				dialog.errorView.setTextColor(dialog.defaultTextColor);
				dialog.errorView.setText(Utils.NativeLoadString("IDS_TOUCH_SENSOR"));
			}
		}
	}
}
