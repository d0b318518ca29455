package com.app.mobile;

import android.telecom.Connection;
import android.view.inputmethod.EditorInfo;

public abstract class ConnectionCompat {
	public static void setContentMimeTypes(EditorInfo editorInfo, String[] value) {
		editorInfo.contentMimeTypes = value;
	}

	public static void setVoipProperties(VoipConnection connection) {
		connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
	}
}
