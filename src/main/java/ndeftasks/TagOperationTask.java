package ndeftasks;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.e1c.mobile.nfc.ndef.NdefMessageParser;
import com.e1c.mobile.nfc.ndef.NdefTag;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

// Runs on NdefTag.EXECUTOR: operation 0 reads the tag's NDEF message, 1 makes the tag read-only.
// The result goes to native code through the tag's callbacks for the call.
public final class TagOperationTask implements Runnable {
    public static final int READ = 0;
    public static final int MAKE_READONLY = 1;

    public final NdefTag tag;
    public final long call;
    public final int operation;

    public TagOperationTask(NdefTag tag, long call, int operation) {
        this.tag = tag;
        this.call = call;
        this.operation = operation;
    }

    @Override
    public void run() {
        if (operation == READ)
            read();
        else
            makeReadonly();
    }

    private void read() {
        Ndef ndef = tag.ndef;
        if (ndef == null) {
            tag.NativeOnNdefMessageReadFailed(call, "Tag does not contain an NDEF message");
            return;
        }
        try {
            ndef.connect();
            NdefMessage message = ndef.getNdefMessage();
            InternalRecordNdef[] records = new InternalRecordNdef[0];
            if (message != null) {
                List<InternalRecordNdef> parsed = NdefMessageParser.parseMessageNdef(message);
                records = parsed.toArray(records);
            }
            tag.NativeOnNdefMessageReadComplete(call, records.length, records);
        } catch (Exception e) {
            e.printStackTrace();
            tag.NativeOnNdefMessageReadFailed(call, errorText(e));
        } finally {
            close(ndef);
        }
    }

    private void makeReadonly() {
        Ndef ndef = tag.ndef;
        NdefFormatable formatable = tag.formatable;
        try {
            if (ndef != null) {
                ndef.connect();
                if (ndef.makeReadOnly())
                    tag.NativeOnNdefTagMakeReadonlyComplete(call);
                else
                    tag.NativeOnNdefTagMakeReadonlyFailed(call, "Tag can not be made read-only");
            } else if (formatable != null) {
                // A blank tag is formatted with an empty message and locked in the same step.
                formatable.connect();
                formatable.formatReadOnly(new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null)));
                tag.NativeOnNdefTagMakeReadonlyComplete(call);
            } else {
                tag.NativeOnNdefTagMakeReadonlyFailed(call, "Tag does not support NDEF");
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag.NativeOnNdefTagMakeReadonlyFailed(call, errorText(e));
        } finally {
            close(ndef);
            close(formatable);
        }
    }

    static String errorText(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    static void close(Closeable tech) {
        if (tech == null)
            return;
        try {
            tech.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
