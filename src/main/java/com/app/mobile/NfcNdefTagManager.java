/*
 * Bridges Android NFC foreground dispatch to native code so NDEF tags can be read. Native code
 * stores its handle with setNativeObject and then calls startActiveScanning, which installs
 * tagHandler on the activity, turns on foreground dispatch and shows a cancel popup. Each tag the
 * activity passes to handleTag becomes the shared lastScannedNdefTag and is reported through
 * NativeOnNdefTagScanned. shutDownActiveScanning undoes those steps and reports the end through
 * NativeOnActiveScanningShutDown. All state is static, so only one scanning session exists at a
 * time, and scanningActive gates both the shutdown and the lifecycle listener.
 */
package com.app.mobile;

import akcl.dev.grm.R;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.e1c.mobile.nfc.ndef.NdefMessageParser;
import com.e1c.mobile.nfc.ndef.NdefTag;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.util.Arrays;
import java.util.List;

public class NfcNdefTagManager {

	@SuppressWarnings("unused")	// native
	public static native void NativeOnNdefTagScanned(long nativeObject, int maxSize);

	@SuppressWarnings("unused")	// native
	public static native void NativeOnActiveScanningShutDown(long nativeObject);

	/**
	 * Opaque pointer back to the native object, passed unchanged into both native callbacks; it
	 * stays 0 until setNativeObject is called.
	 */
	public static long nativeHandle = 0;
	public static boolean scanningActive = false;
	/**
	 * Resolved once, when the class loads, from App.sActivity; it is null on devices without NFC,
	 * which every dispatch helper checks before use.
	 */
	public static final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(App.sActivity);
	public static NdefTag lastScannedNdefTag = null;
	public static PopupWindow scanPopup = null;

	public final static TagHandler tagHandler = new NfcNdefTagHandler();

	public static class NfcNdefTagHandler implements TagHandler {
		@Override
		@Keep
		public void handleTag(Tag tag, Parcelable[] messages) {
			// Only the first NDEF message is parsed and any others are ignored; a tag delivered
			// without messages leaves ndefTag.messages unset.
			NdefMessage msg = messages != null ? (NdefMessage) messages[0] : null;
			NdefTag ndefTag = new NdefTag();

			List<String> techList = Arrays.asList(tag.getTechList());
			// Ndef.get returns null for tags that do not expose NDEF, so maxSize is only filled in
			// when the tag does.
			ndefTag.ndef = Ndef.get(tag);

			if (ndefTag.ndef != null)
				ndefTag.maxSize = ndefTag.ndef.getMaxSize();

			if (techList.contains(NdefTag.NDEF_FORMATABLE_CLASS_NAME))
				ndefTag.formatable = NdefFormatable.get(tag);

			if (msg != null) {
				List<InternalRecordNdef> ndefRecords = NdefMessageParser.parseMessageNdef(msg);
				ndefTag.messages = ndefRecords.toArray(new InternalRecordNdef[ndefRecords.size()]);
			}

			byte[] id = tag.getId();
			byte[] bytes = new byte[id.length];
			System.arraycopy(id, 0, bytes, 0, id.length);
			// The tag is stored before the native call so that native code reacting to the
			// callback can fetch it through getLastScannedNdefTag.
			setLastScannedNdefTag(ndefTag);
			NativeOnNdefTagScanned(nativeHandle, lastScannedNdefTag.getMaxSize());
		}
	}

	@Keep
	private static boolean checkNFCAvailability() {
		// All three capability queries reduce to this check: an adapter exists and NFC is switched
		// on in the device settings.
		return nfcAdapter != null && nfcAdapter.isEnabled();
	}

	@Keep
	private static void disableForegroundDispatch() {
		if(nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(App.sActivity);
	}

	@Keep
	private static void enableForegroundDispatch() {
		if (NfcNdefTagManager.nfcAdapter != null) {
			App activity = App.sActivity;
			// FLAG_ACTIVITY_SINGLE_TOP routes the tag intent to the running App instance instead
			// of starting a new one.
			Intent nfcIntent = new Intent(activity, App.class);
			nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// From Android 12 a PendingIntent must declare its mutability, and it has to be
			// mutable here so the system can add the tag extras.
			int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;

			PendingIntent pIntent = PendingIntent.getActivity(activity, 0, nfcIntent, flags);
			IntentFilter[] iFilters = new IntentFilter[]{
				new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
			};
			// The techs in each inner array must all match and the outer array joins them with OR,
			// so a tag matches if it is either Ndef or NdefFormatable.
			String[][] techList = new String[][]{
				new String[]{NdefTag.NDEF_CLASS_NAME},
				new String[]{NdefTag.NDEF_FORMATABLE_CLASS_NAME}
			};
			NfcNdefTagManager.nfcAdapter.enableForegroundDispatch(activity, pIntent, iFilters, techList);
		}
	}

	@Keep
	public static NdefTag getLastScannedNdefTag() {
		return lastScannedNdefTag;
	}

	@Keep
	public static long getNativeObject() {
		return NfcNdefTagManager.nativeHandle;
	}

	@Keep
	public static void setLastScannedNdefTag(NdefTag tag) {
		lastScannedNdefTag = tag;
	}

	@Keep
	public static void setNativeObject(long nativeHandle) {
		NfcNdefTagManager.nativeHandle = nativeHandle;
	}

	@Keep
	public static boolean activeScanningSupported() {
		return checkNFCAvailability();
	}

	@Keep
	public static void startActiveScanning(String alertMessage) {
		// Restarting ends the old session first, so native code gets a shutdown callback for it
		// before the new session begins.
		if (NfcNdefTagManager.scanningActive)
			shutDownActiveScanning();

		NfcNdefTagManager.scanningActive = true;

		App.sActivity.setNfcTagHandler(tagHandler);

		// Removing before adding keeps exactly one registration of the shared listener across
		// repeated starts.
		App.sActivity.removeLifecycleListener(activityListener);
		App.sActivity.addLifecycleListener(activityListener);

		enableForegroundDispatch();

		Point p = new Point();
		App.sActivity.getWindowManager().getDefaultDisplay().getSize(p);
        // The popup is a square slightly smaller than the short side of the screen; on a 1080x2340
        // display each side is 1050 pixels.
        int popupSize = Math.min(p.x, p.y) - 30;

		View popupView = LayoutInflater.from(App.sActivity).inflate(R.layout.nfc_popup, null);
		scanPopup = new PopupWindow(popupView, popupSize, popupSize, true);
		scanPopup.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
		scanPopup.setOnDismissListener(new PopupDismissListener());

		TextView readyToScan = (TextView)popupView.findViewById(R.id.NFCSessionReadyToScanText);
		readyToScan.setText(Utils.NativeLoadString("IDS_NFCTOOLS_ANDROID_READYTOSCAN"));

		TextView msg = (TextView)popupView.findViewById(R.id.NFCSessionAlertMessage);
		msg.setText(alertMessage);

        Button stopButton = (Button)popupView.findViewById(R.id.NFCSessionCancelButton);
        stopButton.setOnClickListener(new DismissClickListener());
        stopButton.setText(Utils.NativeLoadString("IDS_NFCTOOLS_ANDROID_CANCELSCAN"));

		scanPopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}

	@Keep
	public static synchronized void shutDownActiveScanning() {
        // Returns early when no session is running, so a second call sends no second native
        // shutdown callback.
        if (!scanningActive)
			return;

        scanningActive = false;
		App.sActivity.removeLifecycleListener(activityListener);
		App.sActivity.removeNfcTagHandler();
		disableForegroundDispatch();

		NativeOnActiveScanningShutDown(nativeHandle);

		// The popup is dismissed only if it is still showing; otherwise scanPopup keeps its
		// reference.
		if (scanPopup != null && scanPopup.isShowing()) {
			scanPopup.dismiss();
			scanPopup = null;
		}
	}

	@Keep
	public static boolean backgroundScanningSupported() {
		return checkNFCAvailability();
	}

	@Keep
	public static boolean writeOnTagSupported() {
		return checkNFCAvailability();
	}

	public static class NfcNdefActivityListener implements LifecycleListener {

        @Keep
		@Override
		public void onStart() {
		}

        @Keep
		@Override
		public void onDestroy() {
		}

        @Keep
		@Override
		public void onPause() {
			// On pause, resumeForegroundDispatch calls disableForegroundDispatch, since Android
			// requires foreground dispatch to be off before the activity leaves the foreground.
			if(NfcNdefTagManager.scanningActive)
				resumeForegroundDispatch();
		}

        @Keep
		@Override
		public void onRotate() {
		}

        @Keep
		@Override
		public void onResume() {
			// On resume, pauseForegroundDispatch calls enableForegroundDispatch to restore the
			// dispatch that onPause turned off.
			if(NfcNdefTagManager.scanningActive)
			    pauseForegroundDispatch();
		}

        @Keep
		@Override
		public void onStop() {
		}
	}


	public static void pauseForegroundDispatch() {
		enableForegroundDispatch();
	}


	public static void resumeForegroundDispatch() {
		disableForegroundDispatch();
	}


	/**
	 * A single shared instance, so the remove calls in start and shutdown find the same object
	 * that was added.
	 */
	public static final LifecycleListener activityListener = new NfcNdefActivityListener();
}
