/*
 * Native bridge for reading and writing the fields of an event record. The record is identified by
 * a handle passed as a long.
 */
package com.app.mobile;

import androidx.annotation.Keep;

class EventImpl {
    /**
     * Each method takes the native handle first, and the Java side does no checking of it.
     */
    public static native String getSubject(long pEvent);
    public static native long getStartDate(long pEvent);
    public static native long getEndDate(long pEvent);
    public static native boolean getAllDay(long pEvent);
    public static native String getTimeZone(long pEvent);
    public static native String getLocation(long pEvent);
    public static native String getOrganizer(long pEvent);
    public static native String getDescription(long pEvent);
    public static native int getRecurrence(long pEvent);
    public static native String[] getAttendees(long pEvent);
    public static native int[] getReminders(long pEvent);

    /**
     * Every setter except setGlobalKey also takes an author string along with the new value.
     */
    public static native void setSubject(long pEvent, String value, String author);
    public static native void setStartDate(long pEvent, long value, String author);
    public static native void setEndDate(long pEvent, long value, String author);
    public static native void setAllDay(long pEvent, boolean value, String author);
    public static native void setTimeZone(long pEvent, String value, String author);
    public static native void setLocation(long pEvent, String value, String author);
    public static native void setOrganizer(long pEvent, String value, String author);
    public static native void setDescription(long pEvent, String value, String author);
    public static native void setRecurrence(long pEvent, int value, String author);
    public static native void setAttendees(long pEvent, String[] value, String author);
    public static native void setReminders(long pEvent, int[] value, String author);
    public static native void setGlobalKey(long pEvent, String value);

    /**
     * Turns recurrence codes into iCalendar FREQ rules: 1 daily, 2 weekly, 3 monthly, 4 yearly.
     * For example, 3 gives "FREQ=MONTHLY". Any other value, such as 0 or 5, returns null.
     */
    @Keep
    public static String getRecurrenceFromInt(int value) {
        String out = null;
        switch (value) {
            case 1:
                out = "FREQ=DAILY";
                break;
            case 2:
                out = "FREQ=WEEKLY";
                break;
            case 3:
                out = "FREQ=MONTHLY";
                break;
            case 4:
                out = "FREQ=YEARLY";
                break;
        }
        return out;
    }
}
