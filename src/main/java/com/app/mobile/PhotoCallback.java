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

	public PhotoCallback(CaptureActivity captureActivity, CameraController processor, Bitmap b, PhotoData options2, byte[] bArr) {
		activity = captureActivity;
		this.processor = processor;
		bitmap = b;
		options = options2;
		data = bArr;
	}

	@Override
	public final Object doInBackground(Object[] objArr) {
		return processor.savePicture(bitmap, options, data);
	}

	@Override
	public final void onPostExecute(Object obj) {
		activity.photoCallback = null;
		activity.outputPath = (String) obj;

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
