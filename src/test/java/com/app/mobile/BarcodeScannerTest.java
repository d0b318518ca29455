package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeScannerTest.ShadowBarcodeScannerImpl.class)
public class BarcodeScannerTest {
    /** The engine's side of BarcodeScannerImpl: records the codes and the close. */
    @Implements(value = BarcodeScannerImpl.class, isInAndroidSdk = false)
    public static class ShadowBarcodeScannerImpl extends ShadowBroadcastReceiver {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void NativeOnBarcodeReceive(long handle, String barcode) {
            calls.add(handle + ":" + barcode);
        }

        @Implementation
        protected static void NativeOnCloseScanner(long handle) {
            calls.add(handle + ":closed");
        }
    }

    private static final int W = 640, H = 480;   // Robolectric's best Camera1 preview size for the scanner
    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = app = Robolectric.buildActivity(App.class).get();
        ShadowBarcodeScannerImpl.calls.clear();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private ActivityController<com.google.zxing.client.android.CaptureActivity> controller;

    private com.google.zxing.client.android.CaptureActivity startScanner(long handle, int[] formats) {
        BarcodeScannerImpl.showScanner(handle, "Point at a code", formats);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(com.google.zxing.client.android.CaptureActivity.class, intent).setup();
        com.google.zxing.client.android.CaptureActivity scanner = controller.get();
        assertEquals("Point at a code", scanner.hintText.getText().toString());
        // The system lays the preview surface out
        scanner.cameraManager.surfaceChanged(scanner.cameraManager.surfaceView.getHolder(), 0, W, H);
        return scanner;
    }

    /** An NV21 preview frame with the code at its centre; transposed puts 1D bars across the sensor's rows. */
    private static byte[] frame(BitMatrix code, boolean transposed) {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        int cw = transposed ? code.getHeight() : code.getWidth();
        int ch = transposed ? code.getWidth() : code.getHeight();
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                if (transposed ? code.get(y, x) : code.get(x, y)) {
                    nv21[(y + (H - ch) / 2) * W + x + (W - cw) / 2] = 0;
                }
            }
        }
        return nv21;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void deliver(com.google.zxing.client.android.CaptureActivity scanner, byte[] frame) throws InterruptedException {
        int hits = scanner.decodeHandler.hitCount;
        shadowOf(scanner.cameraManager.camera).invokePreviewCallback(frame);
        idleUntil(() -> scanner.decodeHandler.hitCount != hits || !ShadowBarcodeScannerImpl.calls.isEmpty());
    }

    @Test
    public void qrCodeInThePreviewReachesTheEngineAndTheEngineAnswers() throws Exception {
        com.google.zxing.client.android.CaptureActivity scanner = startScanner(11, new int[] {12});
        deliver(scanner, frame(new QRCodeWriter().encode("hello scanner", BarcodeFormat.QR_CODE, 200, 200), false));
        idleUntil(() -> !ShadowBarcodeScannerImpl.calls.isEmpty());
        assertEquals(Arrays.asList("11:hello scanner"), ShadowBarcodeScannerImpl.calls);

        BarcodeScannerImpl.showResultMessage(true, "Accepted");
        shadowOf(Looper.getMainLooper()).idle();
        TextView result = scanner.resultText;
        assertEquals("Accepted", result.getText().toString());
        assertEquals(0xFF00FF00, result.getCurrentTextColor());
    }

    @Test
    public void productCodeNeedsThreeReadsBeforeItIsSent() throws Exception {
        com.google.zxing.client.android.CaptureActivity scanner = startScanner(12, null);
        byte[] ean = frame(new EAN13Writer().encode("5901234123457", BarcodeFormat.EAN_13, 300, 120), true);
        deliver(scanner, ean);
        assertEquals(1, scanner.decodeHandler.hitCount);
        deliver(scanner, ean);
        assertEquals(2, scanner.decodeHandler.hitCount);
        assertEquals("nothing sent before the third read", 0, ShadowBarcodeScannerImpl.calls.size());
        deliver(scanner, ean);
        idleUntil(() -> !ShadowBarcodeScannerImpl.calls.isEmpty());
        assertEquals(Arrays.asList("12:5901234123457"), ShadowBarcodeScannerImpl.calls);
    }

    @Test
    public void closingTheScannerTellsTheEngine() {
        com.google.zxing.client.android.CaptureActivity scanner = startScanner(13, null);
        BarcodeScannerImpl.closeScanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, scanner.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("13:closed"), ShadowBarcodeScannerImpl.calls);
        assertEquals(0, BarcodeScannerImpl.nativeHandle);
        assertNull(com.google.zxing.client.android.CaptureActivity.sActivity);
    }
}
