/*
 * Holds a text record's decoded text and its US-ASCII language code, and reports type code 3. The
 * code's length comes from the low six bits of the payload's status byte.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalTextRecordNdef extends InternalRecordNdef {
    public final String text;
    public final String languageCode;

    public InternalTextRecordNdef(String recordId, String text, String languageCode) {
        super(recordId);
        this.text = text;
        this.languageCode = languageCode;
    }

    @Keep
    public String getLanguageCode() {
        return languageCode;
    }

    @Keep
    public String getText() {
        return text;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 3;
    }
}
