package com.app.mobile;

import java.util.function.Consumer;

public final class PermissionEntry implements FrameSource {

	public final int variant;

	public final int code;

	public final long delayMillis;
	@SuppressWarnings("rawtypes")
	public final Consumer callback;

	public PermissionEntry(int code, long request, @SuppressWarnings("rawtypes") Consumer callback, int variant) {
		this.variant = variant;
		this.code = code;
		delayMillis = request;
		this.callback = callback;
	}

	@Override
	public final long getTimestamp() {
		switch (variant) {
			case 0: {
				return delayMillis;
			}
			case 1:
			default: {
				return delayMillis;
			}
		}
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final Consumer getConsumer() {
		switch (variant) {
			case 0: {
				return callback;
			}
			case 1:
			default: {
				return callback;
			}
		}
	}

	@Override
	public final int getCount() {
		switch (variant) {
			case 0: {
				return code;
			}
			case 1:
			default: {
				return code;
			}
		}
	}
}
