package com.app.mobile;

import android.net.Uri;

public abstract class CalendarRemindersContract {
    public static final Uri remindersUri = Uri.parse("content://com.android.calendar/reminders");
}
