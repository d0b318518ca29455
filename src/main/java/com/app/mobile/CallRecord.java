package com.app.mobile;

public final class CallRecord {

    public final String number;

    public final long startTime;
    public long endTime;
    public int status;
    public int type;

    public long nativeHandle;

    public CallRecord(TelephonyToolsImpl tel, long nativeHandle, String number, long time, int status, int type) {
        this.number = number;
        this.startTime = time;
        this.endTime = time;
        this.status = status;
        this.type = type;
        this.nativeHandle = nativeHandle;
    }

    public final void report() {
        if (nativeHandle != 0) {
            TelephonyToolsImpl.reportCall(nativeHandle, number, endTime, status, type);
        }
    }
}
