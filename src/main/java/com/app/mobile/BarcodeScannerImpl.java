/*
 * Connects a barcode scanner screen to native code. showScanner stores the native handle and opens
 * the scanner, and this receiver forwards the scanner's broadcasts back to native code. A barcode
 * broadcast passes the scanned text on and keeps the handle. A close broadcast notifies native
 * code once and clears the handle, so later broadcasts are dropped until showScanner runs again.
 */
package com.app.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.google.zxing.client.android.CaptureActivity;

public class BarcodeScannerImpl extends BroadcastReceiver {

    public static native void NativeOnBarcodeReceive(long androidImplNative, String barcode);

    public static native void NativeOnCloseScanner(long androidImplNative);

    /**
     * Static, so it is shared by every receiver instance; 0 means there is no session to report
     * to.
     */
    public static long nativeHandle;

    @Keep
    public static void closeScanner() {
        CaptureActivity.closeScanner();
    }

    @Keep
    public static void showResultMessage(boolean status, String text) {
        CaptureActivity.showResultMessage(status, text);
    }

    @Keep
    public static void showScanner(long androidImplNative, String message, int[] resultArgumentIndex) {
        DeviceToolsManager.turnFlashlightOff();
        nativeHandle = androidImplNative;
        CaptureActivity.showScanner(App.sActivity, message, resultArgumentIndex);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.zxing.scanner.BARCODE_RECEIVED")) {
            if (nativeHandle != 0) {
                // Returns right after delivery, so the handle stays set for further scans and for
                // the close event.
                NativeOnBarcodeReceive(nativeHandle, intent.getStringExtra("BARCODE_RECEIVED"));
                return;
            }
        }
        if (intent.getAction().equals("com.zxing.scanner.BROADCAST_ON_CLOSE_ACTION")) {
            if (nativeHandle != 0) {
                NativeOnCloseScanner(nativeHandle);
                nativeHandle = 0;
            }
        }
    }
}
