package com.app.mobile;

import android.content.Context;
import android.widget.FrameLayout;

public final class OverlayView extends FrameLayout {
	public float layoutRotation;
	public float userRotation;

	public OverlayView(Context context) {
		super(context);
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setPivotX(getWidth() >> 1);
		setPivotY(getHeight() >> 1);
		super.setRotation((layoutRotation + userRotation) % 360f);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float rotation = (layoutRotation + userRotation) % 360f;
		if (rotation < 0f) rotation += 360f;
		if (rotation == 90f || rotation == 270f) {
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setRotation(float rotation) {
		// Store rotation separately, apply base rotation in onLayout/onMeasure
		userRotation = rotation;
		requestLayout();
	}
}
