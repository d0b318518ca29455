package com.app.mobile;

import android.net.Uri;

public abstract class CalendarEventsContract {
    public static final Uri eventsUri = Uri.parse("content://com.android.calendar/events");
}
