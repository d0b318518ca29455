package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Size;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureActivityTest.ShadowCaptureActivity.class)
public class CaptureActivityTest {
    /** The engine's side of CaptureActivity: hands out a MultimediaToolsImpl and records the result. */
    @Implements(value = CaptureActivity.class, isInAndroidSdk = false)
    public static class ShadowCaptureActivity extends ShadowActivity {
        static MultimediaToolsImpl tools;
        static Object[] result;

        @Implementation
        protected static MultimediaToolsImpl NativeGetMultimediaToolsImpl(long handle) {
            return tools;
        }

        @Implementation
        protected static void NativeOnResult(long handle, String path, String mime, int code, String error) {
            result = new Object[] {handle, path, mime, code, error};
        }
    }

    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = app = Robolectric.buildActivity(App.class).get();
        CaptureActivity.cameraImplClass = null;
        ShadowCaptureActivity.tools = null;
        ShadowCaptureActivity.result = null;
    }

    private void addBackCamera1() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
    }

    /** Starts CaptureActivity from the intent CaptureActivity.show sent. */
    private ActivityController<CaptureActivity> startShown() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void camera1CapabilitiesAreReportedForTheBackCamera() {
        addBackCamera1();
        assertTrue(CaptureActivity.isCameraSupported());
        assertTrue(CaptureActivity.isSpecificDeviceCameraSupported(0));
        assertFalse(CaptureActivity.isSpecificDeviceCameraSupported(1));
        assertEquals(CameraOldImpl.class, CaptureActivity.cameraImplClass);
        // Robolectric's Camera1 picture sizes, as [count, w1, h1, ...]
        assertArrayEquals(new int[] {3, 320, 240, 640, 480, 800, 600}, CaptureActivity.getSupportedCameraResolutions(0));
        assertNull(CaptureActivity.getSupportedCameraResolutions(1));
    }

    @Test
    public void camera2CapabilitiesListTheJpegSizes() {
        addBackCamera1();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        StreamConfigurationMap map = StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* BLOB, i.e. JPEG */, new Size(1920, 1080))
                .addOutputSize(0x21, new Size(640, 480))
                .build();
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics);

        assertTrue(CaptureActivity.isSpecificDeviceCameraSupported(0));
        assertEquals(CameraNewImpl.class, CaptureActivity.cameraImplClass);
        assertFalse(CaptureActivity.isSpecificDeviceCameraSupported(1));
        int[] sizes = CaptureActivity.getSupportedCameraResolutions(0);
        assertEquals(2, sizes[0]);
        assertEquals(5, sizes.length);
    }

    @Test
    public void camera1PhotoIsSavedAndReturnedToTheEngine() throws Exception {
        addBackCamera1();
        CaptureActivity.show(42, 0, 0, 0, 0, 90, false, 2, "", null, 0, false, 0, 0, false, false, false, false);
        ActivityController<CaptureActivity> controller = startShown();
        CaptureActivity activity = controller.get();
        CameraOldImpl impl = (CameraOldImpl) activity.cameraController;
        assertTrue(impl.isRunning());
        Camera camera = impl.camera;
        assertNotNull("shutter shown", activity.recordButton);

        activity.recordButton.performClick();
        assertTrue("shutter asks for focus first", shadowOf(camera).hasRequestedAutoFocus());
        byte[] jpeg = jpeg(64, 48);
        impl.onPictureTaken(jpeg, camera);   // the camera delivers the JPEG
        assertNotNull("preview with OK", activity.okButton);
        idleUntil(() -> activity.photoCallback == null);

        activity.okButton.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        Object[] result = ShadowCaptureActivity.result;
        assertEquals(42L, result[0]);
        assertEquals("image/jpeg", result[2]);
        assertEquals(0, result[3]);
        File saved = new File((String) result[1]);
        assertTrue(saved.getPath(), saved.getParent().endsWith(CaptureActivity.PHOTO_DIR));
        assertArrayEquals("untransformed JPEG saved as delivered", jpeg, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void autoRotatedPhotoIsReencodedTurned() throws Exception {
        addBackCamera1();
        CaptureActivity.show(7, 0, 0, 0, 0, 90, false, 2, "", null, 0, false, 0, 0, false, false, true, false);
        CaptureActivity activity = startShown().get();
        CameraOldImpl impl = (CameraOldImpl) activity.cameraController;
        activity.recordButton.performClick();
        impl.onPictureTaken(jpeg(64, 48), impl.camera);
        idleUntil(() -> activity.photoCallback == null);

        BufferedImage saved = ImageIO.read(new File(activity.outputPath));
        assertNotNull("a real JPEG", saved);
        // Portrait back camera: turned by 90 degrees
        assertEquals(48, saved.getWidth());
        assertEquals(64, saved.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frontCameraPhotoIsTurnedUprightThenMirrored() throws Exception {
        addBackCamera1();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(1, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        CaptureActivity.show(8, 0, 1, 0, 0, 90, false, 2, "", null, 0, false, 0, 0, false, false, true, false);
        CaptureActivity activity = startShown().get();
        CameraOldImpl impl = (CameraOldImpl) activity.cameraController;
        activity.recordButton.performClick();
        BufferedImage shot = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        shot.getGraphics().fillRect(0, 0, 16, 16);   // white in the sensor image's top left corner
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(shot, "jpg", out);
        impl.onPictureTaken(out.toByteArray(), impl.camera);
        idleUntil(() -> activity.photoCallback == null);

        BufferedImage saved = ImageIO.read(new File(activity.outputPath));
        // Turned 270 degrees clockwise the corner is bottom left; the selfie mirror puts it bottom right
        assertTrue((saved.getRGB(40, 56) & 0xff) > 200);
        assertTrue((saved.getRGB(7, 56) & 0xff) < 50);
    }

    @Test
    public void pictureSizeOfTheTargetsAspectRatioIsChosen() {
        addBackCamera1();
        CameraOldImpl impl = new CameraOldImpl();
        impl.targetWidth = 1280;
        impl.targetHeight = 720;
        Camera camera = Camera.open(0);
        Camera.Size size = impl.findPictureSize(java.util.Arrays.asList(camera.new Size(1280, 960), camera.new Size(1200, 675)));
        assertEquals(1200, size.width);
    }

    @Test
    public void backButtonCancelsWithCode1() {
        addBackCamera1();
        CaptureActivity.show(5, 0, 0, 0, 0, 90, false, 2, "", null, 0, false, 0, 0, false, false, false, false);
        ActivityController<CaptureActivity> controller = startShown();
        controller.get().closeButton.performClick();
        controller.pause().stop().destroy();
        assertArrayEquals(new Object[] {5L, null, null, 1, null}, ShadowCaptureActivity.result);
    }

    @Test
    public void audioCaptureRecordsThroughTheEnginesToolsAndReturnsTheFile() {
        ShadowCaptureActivity.tools = new MultimediaToolsImpl(9);
        String path = new File(app.getCacheDir(), "rec.m4a").getPath();
        CaptureActivity.show(9, 1, 0, 0, 0, 0, false, 0, null, path, 0, false, 44100, 64000, true, true, false, false);
        ActivityController<CaptureActivity> controller = startShown();
        CaptureActivity activity = controller.get();
        assertTrue(activity.isRecording);
        MediaRecorder recorder = ShadowCaptureActivity.tools.mediaRecorder;
        assertNotNull("recording started on create", recorder);
        assertEquals(path, shadowOf(recorder).getOutputPath());

        activity.recordButton.performClick();   // stop; listening disabled: returns at once
        assertNull(ShadowCaptureActivity.tools.mediaRecorder);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertArrayEquals(new Object[] {9L, path, "audio/mp4", 0, null}, ShadowCaptureActivity.result);
    }
}
