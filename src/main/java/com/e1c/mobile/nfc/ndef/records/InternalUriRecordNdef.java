/*
 * Holds the URI string built from URI, smart-poster, absolute-URI or Android application records,
 * and reports type code 5. The constructor's url argument is stored in uri.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalUriRecordNdef extends InternalRecordNdef {
    public final String uri;

    public InternalUriRecordNdef(String recordId, String url) {
        super(recordId);
        this.uri = url;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 5;
    }

    @Keep
    public String getUri() {
        return uri;
    }
}
