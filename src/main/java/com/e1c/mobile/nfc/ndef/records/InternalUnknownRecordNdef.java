/*
 * Keeps the raw payload of records the parser does not support, cannot decode, or failed on, and
 * reports type code 4.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalUnknownRecordNdef extends InternalRecordNdef {
    public final byte[] data;

    public InternalUnknownRecordNdef(String recordId, byte[] data) {
        super(recordId);
        this.data = data;
    }

    @Keep
    public byte[] getData() {
        return data;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 4;
    }

}
