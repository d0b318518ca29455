package com.e1c.mobile.nfc.ndef;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.e1c.mobile.nfc.ndef.records.InternalExternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalMediaRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalTextRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalUriRecordNdef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NdefMessageParserTest {
    private static String uri(InternalRecordNdef r) {
        return ((InternalUriRecordNdef) r).getUri();
    }

    @Test
    public void tagBytesParseIntoTheEngineRecords() throws Exception {
        NdefMessage poster = new NdefMessage(NdefRecord.createTextRecord("en", "Call"), NdefRecord.createUri("tel:+123"));
        NdefMessage onTag = new NdefMessage(
                NdefRecord.createTextRecord("ru", "Привет"),
                NdefRecord.createUri("https://www.example.com/a"),
                NdefRecord.createMime("Text/Plain; charset=utf-8", new byte[]{7}),
                NdefRecord.createExternal("example.com", "mytype", new byte[]{8}),
                new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, "HTTP://Example.com/P".getBytes(StandardCharsets.UTF_8), null, null),
                NdefRecord.createApplicationRecord("com.x.y"),
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, null, poster.toByteArray()),
                new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null),
                new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, new byte[]{9}));

        List<InternalRecordNdef> r = NdefMessageParser.parseMessageNdef(new NdefMessage(onTag.toByteArray()));

        assertEquals(9, r.size());
        assertEquals("Привет", ((InternalTextRecordNdef) r.get(0)).getText());
        assertEquals("ru", ((InternalTextRecordNdef) r.get(0)).getLanguageCode());
        assertEquals("https://www.example.com/a", uri(r.get(1)));
        assertEquals("text/plain", ((InternalMediaRecordNdef) r.get(2)).mimeType);
        InternalExternalRecordNdef external = (InternalExternalRecordNdef) r.get(3);
        assertEquals("example.com", external.domain);
        assertEquals("mytype", external.recordType);
        assertEquals("http://Example.com/P", uri(r.get(4)));
        assertEquals("vnd.android.nfc://ext/com.x.y", uri(r.get(5)));
        assertEquals("tel:+123", uri(r.get(6)));
        int[] codes = new int[r.size()];
        for (int i = 0; i < codes.length; i++) codes[i] = r.get(i).getTypeCode();
        assertArrayEquals(new int[]{3, 5, 2, 1, 5, 5, 5, 0, 4}, codes);
    }

    @Test
    public void utf16TextRecordIsReadAsText() {
        byte[] text = "Hi".getBytes(StandardCharsets.UTF_16BE);
        byte[] payload = Arrays.copyOf(new byte[]{(byte) 0x82, 'e', 'n'}, 3 + text.length);
        System.arraycopy(text, 0, payload, 3, text.length);
        List<InternalRecordNdef> r = NdefMessageParser.parseMessageNdef(
                new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, payload)));
        assertEquals("Hi", ((InternalTextRecordNdef) r.get(0)).getText());
        assertEquals("en", ((InternalTextRecordNdef) r.get(0)).getLanguageCode());
    }

    @Test
    public void builderRecordsReadBackAsWritten() {
        NdefMessageBuilder builder = new NdefMessageBuilder();
        builder.addTextRecord("t1", "hi", "de");
        builder.addUriRecord("", "urn:nfc:sn:1");
        builder.addUriRecord("", "gopher://x");
        List<InternalRecordNdef> r = NdefMessageParser.parseMessageNdef(builder.toNdefMessage());
        assertEquals("t1", r.get(0).getID());
        assertEquals("hi", ((InternalTextRecordNdef) r.get(0)).getText());
        assertEquals("urn:nfc:sn:1", uri(r.get(1)));
        assertEquals("gopher://x", uri(r.get(2)));
    }
}
