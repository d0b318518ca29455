/*
 * Holds the content URI of the Android calendar provider's calendars table.
 */
package com.app.mobile;

import android.net.Uri;

public abstract class CalendarUris {
   public static final Uri CALENDARS_URI = Uri.parse("content://com.android.calendar/calendars");
}
