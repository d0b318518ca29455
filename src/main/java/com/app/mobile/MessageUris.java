package com.app.mobile;

import android.net.Uri;

public abstract class MessageUris {
	public static final Uri SMS_URI = Uri.parse("content://sms?simple=true");
	public static final Uri MMS_URI = Uri.parse("content://mms");
}
