/*
 * Holds the Android Ndef and NdefFormatable handles for one tag and queues read, make-read-only
 * and write requests as tasks on a background thread. Each request passes along a native call
 * handle, and the native methods at the end are the JNI callbacks for completion and failure.
 * EXECUTOR is one static single-thread executor, so operations on all tags run one at a time in
 * submission order. The public fields are not set in this class.
 */
package com.e1c.mobile.nfc.ndef;

import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ndeftasks.TagOperationTask;
import ndeftasks.WriteMessageTask;

public class NdefTag {

    public static final String NDEF_CLASS_NAME                  = Ndef.class.getCanonicalName();
    public static final String NDEF_FORMATABLE_CLASS_NAME       = NdefFormatable.class.getCanonicalName();
    public static final ExecutorService EXECUTOR                = Executors.newSingleThreadExecutor();

    public InternalRecordNdef[] messages;
    /**
     * Returned by getMaxSize; it is not assigned in this class.
     */
    public int maxSize;

    public Ndef ndef;
    public NdefFormatable formatable;

    @Keep
    public int getMaxSize() {
        return maxSize;
    }

    @Keep
    public void getMessageNdef(final long nativeCall) {
        // 0: read the message
        EXECUTOR.execute(new TagOperationTask(this, nativeCall, TagOperationTask.READ));
    }

    @Keep
    public void makeTagReadonly(final long nativeCall) {
        // 1: make the tag read-only
        EXECUTOR.execute(new TagOperationTask(this, nativeCall, TagOperationTask.MAKE_READONLY));
    }

    @Keep
    public boolean tagWriteLockSupported() {
        // && binds tighter than ||. Locking is reported as supported when the Ndef handle can be
        // made read-only, or whenever a formatable handle is present.
        return (ndef != null && ndef.canMakeReadOnly() || formatable != null);
    }

    @Keep
    public void writeMessage(final long nativeCall, @NonNull final NdefMessageBuilder builder) {
        // The builder is converted on the calling thread, before the write is queued on the
        // executor.
        writeMessage(nativeCall, builder.toNdefMessage());
    }

    @Keep
    public boolean writeOnTagSupported() {
        // Follows the same rule as tagWriteLockSupported: the Ndef handle is writable, or any
        // formatable handle is present.
        return (ndef != null && ndef.isWritable() || formatable != null);
    }

    @Keep
    public void writeMessage(final long nativeCall, @NonNull final NdefMessage message) {
        EXECUTOR.execute(new WriteMessageTask(this, message, nativeCall));
    }

    // Callbacks : JNI
    public native void NativeOnNdefMessageReadComplete(long call, int size, InternalRecordNdef[] recordNdef);

    public native void NativeOnNdefMessageReadFailed(long call, String exceptionMessage);

    public native void NativeOnNdefMessageWriteComplete(long call);

    public native void NativeOnNdefMessageWriteFailed(long call, String exceptionMessage);

    public native void NativeOnNdefTagMakeReadonlyComplete(long call);

    public native void NativeOnNdefTagMakeReadonlyFailed(long call, String exceptionMessage);
}
