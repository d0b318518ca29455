package com.app.mobile;

public interface ActionCallback {
	void onResult(int res, String data);
}
