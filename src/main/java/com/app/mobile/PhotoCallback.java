package com.app.mobile;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.WindowManager;

public final class PhotoCallback extends AsyncTask {
	public final Bitmap bitmap;
	public final CameraController processor;
	public final PhotoData options;
	public final CaptureActivity activity;
	public final byte[] data;

	public PhotoCallback(CaptureActivity activity, CameraController processor, Bitmap bitmap, PhotoData options, byte[] data) {
		this.activity = activity;
		this.processor = processor;
		this.bitmap = bitmap;
		this.options = options;
		this.data = data;
	}

	@Override
	public final Object doInBackground(Object[] params) {
		return processor.savePicture(bitmap, options, data);
	}

	@Override
	public final void onPostExecute(Object result) {
		activity.photoCallback = null;
		activity.outputPath = (String) result;

		if (activity.progressBar != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			activity.rootLayout.removeView(activity.progressBar);
			activity.progressBar = null;
			activity.clearPhotoPreview();
			activity.mimeType = "image/jpeg";
			activity.resultCode = 0;
			activity.finish();
		}
	}
}
