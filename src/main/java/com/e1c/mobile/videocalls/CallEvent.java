/*
 * Call lifecycle events, each with a label that toString returns instead of the constant name; for
 * example, INCOMING_REPORTED prints as IncomingReported.
 */
package com.e1c.mobile.videocalls;

public enum CallEvent {
    INCOMING_REPORTED("IncomingReported"),
    INCOMING_ANDROID_PUSH("IncomingAndroidPush"),
    INCOMING_ANSWER_PRESSED("IncomingAnswerPressed"),
    INCOMING_DECLINE_PRESSED("IncomingDeclinePressed"),
    END_STARTED("EndStarted"),
    CALL_IN_PROGRESS("CallInProgress"),
    NOT_FOUND("NotFound");

    public final String label;

    CallEvent(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
