/*
 * Holds the content URI of the Android calendar provider's attendees table.
 */
package com.app.mobile;

import android.net.Uri;

public abstract class CalendarAttendeesUris {
   public static final Uri ATTENDEES_URI = Uri.parse("content://com.android.calendar/attendees");
}
