/*
 * Converts the records of an Android NdefMessage into the app's InternalRecordNdef subclasses.
 * Each record's class is chosen by its TNF and, for well-known records, by its RTD type.
 * parseMessageNdef walks the records and calls parseRecord on each one. parseRecord recurses into
 * smart-poster payloads and looks up URI prefix bytes in NdefMessageBuilder.URI_PREFIXES. If
 * parsing a record throws a RuntimeException, that record becomes an InternalUnknownRecordNdef
 * holding its raw payload, so one bad record does not lose the others. getRecordId supplies the id
 * string for every result.
 */
package com.e1c.mobile.nfc.ndef;

import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.e1c.mobile.nfc.ndef.records.InternalEmptyRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalExternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalMediaRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalTextRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalUnknownRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalUriRecordNdef;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NdefMessageParser {

    /**
     * Decodes the id bytes as UTF-8. If that throws a RuntimeException, for example because the id
     * array is null, it prints the trace and returns an empty string, so the result is never null.
     */
    public static @NonNull String getRecordId(NdefRecord record) {
        try {
            return new String(record.getId(), StandardCharsets.UTF_8);
        } catch (RuntimeException re) {
            re.printStackTrace();
            return "";
        }
    }

    // Parse an NdefRecord
    public static InternalRecordNdef parseRecord(NdefRecord record) {
        /**
         * TNF_EMPTY: 0x00
         * TNF_WELL_KNOWN: 0x01
         * TNF_MIME_MEDIA: 0x02
         * TNF_ABSOLUTE_URI: 0x03
         * TNF_EXTERNAL_TYPE: 0x04
         * TNF_UNKNOWN: 0x05
         */
        switch (record.getTnf()) {
            // The empty-record result gets an empty id and keeps no payload.
            case NdefRecord.TNF_EMPTY:
                return new InternalEmptyRecordNdef();
            case NdefRecord.TNF_WELL_KNOWN:
                // See NFC forum specification for "Well Known Text Type"
                byte[] type = record.getType();
                if (Arrays.equals(type, NdefRecord.RTD_TEXT)) {
                    String idRecord = getRecordId(record);
                    byte[] payload = record.getPayload();
                    /*
                     * payload[0]                 => status byte: bit 7 is the encoding, bits 0-5 the length of the language code
                     * payload[1..length]         => language code (US-ASCII)
                     * rest of the payload        => text (UTF-8 or UTF-16)
                     */
                    // Get the language code
                    byte[] tidBuf = new byte[payload[0] & 0x3F];
                    // The low six bits of the status byte give the language code length: a status
                    // byte of 0x02 copies a 2-byte code from payload[1..2]. An empty or too-short
                    // payload throws here, and parseMessageNdef catches that.
                    System.arraycopy(payload, 1, tidBuf, 0, tidBuf.length);
                    // Get message text
                    byte[] textBuffer = new byte[payload.length - 1 - tidBuf.length];
                    // The text is everything after the status byte and the code. With a 10-byte
                    // payload and a 2-byte code, that is 10 - 1 - 2 = 7 bytes starting at offset
                    // 3.
                    System.arraycopy(payload, 1 + tidBuf.length, textBuffer, 0, textBuffer.length);

                    String tid = new String(tidBuf, StandardCharsets.US_ASCII);
                    // When bit 7 of the status byte is set, the text is decoded as UTF-16, which
                    // in Java honours a byte order mark and assumes big-endian without one;
                    // otherwise it is decoded as UTF-8.
                    String text = new String(textBuffer, (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
                    return new InternalTextRecordNdef(idRecord, text, tid);
                } else if (Arrays.equals(type, NdefRecord.RTD_URI)) {
                    String idRecord = getRecordId(record);
                    // payload[0] is the index of the URI prefix
                    byte[] payload = record.getPayload();
                    String prefix;
                    StringBuilder prefixBuilder = new StringBuilder();
                    // payload[0] is a signed byte, so values 0x80 and above are negative and
                    // rejected, just like indexes past the end of the prefix table. The
                    // IllegalArgumentException escapes parseRecord to its caller.
                    if (payload[0] >= 0 && payload[0] < NdefMessageBuilder.URI_PREFIXES.length) {
                        prefixBuilder.append(NdefMessageBuilder.URI_PREFIXES[payload[0]]);
                    } else {
                        throw new IllegalArgumentException();
                    }
                    // The URI is the prefix text followed by the bytes after the index byte,
                    // decoded as UTF-8.
                    prefix = prefixBuilder.toString() + new String(Arrays.copyOfRange(payload, 1, payload.length), StandardCharsets.UTF_8);
                    return new InternalUriRecordNdef(idRecord, prefix);
                } else if (Arrays.equals(type, NdefRecord.RTD_SMART_POSTER)) {
                    // See NFC forum specification for "Smart Poster RTD"
                    // Nested records : Uri, text (etc ...)
                    byte[] payload = record.getPayload();
                    try {
                        // A smart poster's payload is itself an NDEF message. Nested records are
                        // parsed in order, and the first one that gives a URI result is returned;
                        // titles and any other nested records are ignored. Runtime exceptions from
                        // nested records propagate.
                        NdefMessage ndef = new NdefMessage(payload);
                        for (NdefRecord r : ndef.getRecords()) {
                            InternalRecordNdef re = parseRecord(r);
                            // we stop at the first uri
                            if (re instanceof InternalUriRecordNdef) {
                                return re;
                            }
                        }
                    } catch (FormatException fe) {
                        // A malformed nested message is only logged, and control falls through to
                        // the unknown-record result below.
                        fe.printStackTrace();
                    }
                }
                // Unsupported type, or smart poster without Uri record or with format error
                String idRecord = getRecordId(record);
                // Reached for well-known types other than text, URI and smart poster, and for
                // smart posters with no URI record or a format error.
                return new InternalUnknownRecordNdef(idRecord, record.getPayload());
            case NdefRecord.TNF_MIME_MEDIA:
                // Mime media
                String idRecord2 = getRecordId(record);
                // The MIME type comes from the type field. It is trimmed, lowercased with the ROOT
                // locale so the device locale cannot change it, and cut at the first ';' to drop
                // parameters. For example, "Text/Plain; charset=utf-8" becomes "text/plain".
                return new InternalMediaRecordNdef(idRecord2, new String(record.getType(), StandardCharsets.US_ASCII).trim().toLowerCase(Locale.ROOT).split(";", 2)[0], record.getPayload());
            case NdefRecord.TNF_ABSOLUTE_URI:
                String idRecord3 = getRecordId(record);
                // For absolute-URI records the URI is held in the type field and the payload is
                // dropped. normalizeScheme lowercases the scheme, so "HTTP" becomes "http".
                return new InternalUriRecordNdef(idRecord3, Uri.parse(new String(record.getType(), StandardCharsets.UTF_8)).normalizeScheme().toString());
            case NdefRecord.TNF_EXTERNAL_TYPE:
                String idRecord4 = getRecordId(record);
                // Android application records become a URI under the ext prefix, with the package
                // name taken from the UTF-8 payload.
                if (Arrays.equals(record.getType(), "android.com:pkg".getBytes())) {
                    String addrPackage = new String(record.getPayload(), StandardCharsets.UTF_8);
                    // Android application record
                    return new InternalUriRecordNdef(idRecord4, "vnd.android.nfc://ext/" + addrPackage);
                }
                String type2 = new String(record.getType(), StandardCharsets.UTF_8);
                int indexSeparator = type2.indexOf(':');
                // The type is split at its first colon, and the colon must not be the last
                // character. "example.com:mytype" gives domain "example.com" and type "mytype". A
                // leading colon is accepted and gives an empty domain.
                if (indexSeparator != -1 && indexSeparator != type2.length() - 1) {
                    String domain = type2.substring(0, indexSeparator);
                    String typeRecord = type2.substring(indexSeparator + 1);
                    return new InternalExternalRecordNdef(idRecord4, domain, typeRecord, record.getPayload());
                }
                // External types with no colon, or with a trailing colon, keep only their raw
                // payload.
                return new InternalUnknownRecordNdef(idRecord4, record.getPayload());
            // Any other TNF, including TNF_UNKNOWN, keeps its raw payload.
            default: {
                String idRecord5 = getRecordId(record);
                return new InternalUnknownRecordNdef(idRecord5, record.getPayload());
            }

        }
    }

    // List NDEF record parsing
    @Keep
    public static List<InternalRecordNdef> parseMessageNdef(NdefMessage ndefMessage) {
        NdefRecord[] records = ndefMessage.getRecords();
        // The list is sized to the record count and filled in record order, with one entry per
        // input record.
        final List<InternalRecordNdef> elements = new ArrayList<>(records.length);
        for (NdefRecord record : records) {
            // A RuntimeException from parseRecord (a bad index, a short payload or a nested
            // failure) is replaced by an unknown record, so the entry count still matches the
            // record count.
            try {
                elements.add(parseRecord(record));
            } catch (RuntimeException re) {
                re.printStackTrace();
                String idRecord = getRecordId(record);
                elements.add(new InternalUnknownRecordNdef(idRecord, record.getPayload()));
            }
        }
        return elements;
    }
}
