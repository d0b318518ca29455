package com.app.mobile;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Runs on the UI thread once the camera has delivered a photo (kind 0): closes the camera, shows the
// photo as it will be saved with OK and close buttons, and starts saving it in the background.
public final class SaveTask implements Runnable {
    public final CaptureActivity activity;
    public final Bitmap bitmap;
    public final PhotoData photoData;
    public final byte[] data;
    public final int kind;

    public SaveTask(CaptureActivity activity, Bitmap bitmap, PhotoData photoData, byte[] data, int kind) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.photoData = photoData;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        CaptureActivity activity = this.activity;
        if (activity.isFinishing() || activity.cameraController == null) {
            return;
        }
        activity.cameraController.onPause();

        Bitmap shown = this.bitmap;
        if (shown != null && this.photoData.matrix != null) {
            try {
                shown = Bitmap.createBitmap(shown, 0, 0, shown.getWidth(), shown.getHeight(), this.photoData.matrix, true);
            } catch (OutOfMemoryError e) {
                App.NativeOnLowMemory();
                System.gc();
            }
        }

        int rotation = activity.normalizeAngle(CaptureActivity.currentRotation);
        activity.playbackLayout = new OverlayView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        activity.rootLayout.addView(activity.playbackLayout, lp);
        activity.previewHolder = new PreviewHolder(activity);
        activity.previewHolder.setImageBitmap(shown);
        activity.playbackLayout.addView(activity.previewHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.playbackLayout.setRotation(rotation);

        activity.photoPreviewLayout = new OverlayView(activity);
        activity.rootLayout.addView(activity.photoPreviewLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.addOkButton(activity.photoPreviewLayout);
        activity.addCloseButton(activity.photoPreviewLayout, false);
        activity.photoPreviewLayout.setRotation(rotation);

        activity.photoCallback = new PhotoCallback(activity, activity.cameraController, this.bitmap, this.photoData, this.data);
        activity.photoCallback.execute();
    }
}
