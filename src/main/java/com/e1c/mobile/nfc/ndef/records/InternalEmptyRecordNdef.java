/*
 * Result for TNF_EMPTY records, with an empty id and type code 0.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalEmptyRecordNdef extends InternalRecordNdef {

    public InternalEmptyRecordNdef() {
        super("");
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 0;
    }

}
