package com.app.mobile;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public final class PreviewTextureView extends TextureView {
	public int videoWidth;
	public int videoHeight;

	public PreviewTextureView(Context context) {
		super(context);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (videoWidth > 0 && videoHeight > 0) {
			int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

			// Calculate aspect ratios
			float videoAspect = (float) videoWidth / videoHeight;
			float viewAspect = (float) viewWidth / viewHeight;

			float scale;
			if (videoAspect > viewAspect) {
				// Video is wider than view - scale to fit width
				scale = (float) viewWidth / videoWidth;
			} else {
				// Video is taller than view - scale to fit height
				scale = (float) viewHeight / videoHeight;
			}

			int scaledWidth = (int) (videoWidth * scale);
			int scaledHeight = (int) (videoHeight * scale);

			setMeasuredDimension(scaledWidth, scaledHeight);
		} else {
			// Fallback if we don't have video dimensions yet
			setMeasuredDimension(0, 0);
		}
	}
}
