package com.e1c.mobile.nfc.ndef;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import androidx.annotation.Keep;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

// Collects the records native code adds for writing to a tag (NdefTag.writeMessage), one add
// method per record kind NdefMessageParser reads back.
public class NdefMessageBuilder {

    // NFC Forum URI RTD: the first payload byte of a URI record indexes this prefix table.
    public static final String[] URI_PREFIXES = {
            "",
            "http://www.",
            "https://www.",
            "http://",
            "https://",
            "tel:",
            "mailto:",
            "ftp://anonymous:anonymous@",
            "ftp://ftp.",
            "ftps://",
            "sftp://",
            "smb://",
            "nfs://",
            "ftp://",
            "dav://",
            "news:",
            "telnet://",
            "imap:",
            "rtsp://",
            "urn:",
            "pop:",
            "sip:",
            "sips:",
            "tftp:",
            "btspp://",
            "btl2cap://",
            "btgoep://",
            "tcpobex://",
            "irdaobex://",
            "file://",
            "urn:epc:id:",
            "urn:epc:tag:",
            "urn:epc:pat:",
            "urn:epc:raw:",
            "urn:epc:",
            "urn:nfc:",
    };

    private final ArrayList<NdefRecord> records = new ArrayList<>();

    @Keep
    public NdefMessageBuilder() {
    }

    private static byte[] idBytes(String id) {
        return id == null || id.isEmpty() ? null : id.getBytes(StandardCharsets.UTF_8);
    }

    @Keep
    public void addEmptyRecord() {
        records.add(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));
    }

    // Well-known text: status byte (language code length), language code (US-ASCII), UTF-8 text.
    @Keep
    public void addTextRecord(String id, String text, String languageCode) {
        byte[] lang = (languageCode == null ? "" : languageCode).getBytes(StandardCharsets.US_ASCII);
        byte[] body = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[1 + lang.length + body.length];
        payload[0] = (byte) (lang.length & 0x3F);
        System.arraycopy(lang, 0, payload, 1, lang.length);
        System.arraycopy(body, 0, payload, 1 + lang.length, body.length);
        records.add(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, idBytes(id), payload));
    }

    // Well-known URI: the longest matching prefix of the table is replaced by its index.
    @Keep
    public void addUriRecord(String id, String uri) {
        String value = uri == null ? "" : uri;
        int prefix = 0;
        for (int i = 1; i < URI_PREFIXES.length; i++) {
            if (value.startsWith(URI_PREFIXES[i]) && URI_PREFIXES[i].length() > URI_PREFIXES[prefix].length())
                prefix = i;
        }
        byte[] rest = value.substring(URI_PREFIXES[prefix].length()).getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[1 + rest.length];
        payload[0] = (byte) prefix;
        System.arraycopy(rest, 0, payload, 1, rest.length);
        records.add(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, idBytes(id), payload));
    }

    @Keep
    public void addMediaRecord(String id, String mimeType, byte[] data) {
        byte[] type = (mimeType == null ? "" : mimeType).getBytes(StandardCharsets.US_ASCII);
        records.add(new NdefRecord(NdefRecord.TNF_MIME_MEDIA, type, idBytes(id), data));
    }

    // External type "domain:type", lower case as NFC Forum external types are compared.
    @Keep
    public void addExternalRecord(String id, String domain, String recordType, byte[] data) {
        String type = (domain + ":" + recordType).toLowerCase(Locale.ROOT);
        records.add(new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, type.getBytes(StandardCharsets.UTF_8), idBytes(id), data));
    }

    // A message holds at least one record, so an empty builder gives one empty record.
    public NdefMessage toNdefMessage() {
        if (records.isEmpty())
            return new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));
        return new NdefMessage(records.toArray(new NdefRecord[0]));
    }
}
