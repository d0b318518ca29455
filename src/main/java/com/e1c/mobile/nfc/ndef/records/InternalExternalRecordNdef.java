/*
 * Holds an external-type record as a domain and a type name split from its type field, plus the
 * raw payload. It reports type code 1. The parser builds it only when the type has a colon that is
 * not the last character.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalExternalRecordNdef extends InternalRecordNdef {

    public final String domain;
    public final String recordType;
    public final byte[] data;

    public InternalExternalRecordNdef(String id, String domain, String recordType, byte[] data) {
        super(id);
        this.domain = domain;
        this.recordType = recordType;
        this.data = data;
    }

    @Keep
    public byte[] getData() {
        return data;
    }

    @Keep
    public String getDomain() {
        return domain;
    }

    @Keep
    public String getRecordType() {
        return recordType;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 1;
    }
}
