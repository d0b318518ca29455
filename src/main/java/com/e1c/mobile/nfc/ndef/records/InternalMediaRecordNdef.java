/*
 * Holds a MIME media record's MIME type and raw payload, and reports type code 2. The parser
 * lowercases the type and removes anything from the first ';' onward before building it.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalMediaRecordNdef extends InternalRecordNdef {
    public final String mimeType;
    public final byte[] data;

    public InternalMediaRecordNdef(String id, String mimeType, byte[] data) {
        super(id);
        this.mimeType = mimeType;
        this.data = data;
    }

    @Keep
    public byte[] getData() {
        return data;
    }

    @Keep
    public String getMimeType() {
        return mimeType;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 2;
    }
}
