/*
 * Base of all parsed records. It holds the id string and returns type code 6. Each subclass
 * returns its own code instead, and the parser only ever builds subclasses.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

import java.io.Serializable;

public class InternalRecordNdef implements Serializable {

    public final String recordId;

    public InternalRecordNdef(String recordId) {
        this.recordId = recordId;
    }

    @Keep
    public int getTypeCode() {
        return 6;
    }

    @Keep
    public String getID() {
        return recordId;
    }

}
