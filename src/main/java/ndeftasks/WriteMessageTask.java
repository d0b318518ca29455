package ndeftasks;

import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.e1c.mobile.nfc.ndef.NdefTag;

// Runs on NdefTag.EXECUTOR: writes the message to an NDEF tag, or formats a blank tag with it,
// and reports the result to native code for the call.
public final class WriteMessageTask implements Runnable {
    public final NdefTag tag;
    public final NdefMessage message;
    public final long call;

    public WriteMessageTask(NdefTag tag, NdefMessage message, long call) {
        this.tag = tag;
        this.message = message;
        this.call = call;
    }

    @Override
    public void run() {
        Ndef ndef = tag.ndef;
        NdefFormatable formatable = tag.formatable;
        try {
            if (ndef != null) {
                ndef.connect();
                if (!ndef.isWritable()) {
                    tag.NativeOnNdefMessageWriteFailed(call, "Tag is read-only");
                } else if (message.getByteArrayLength() > ndef.getMaxSize()) {
                    tag.NativeOnNdefMessageWriteFailed(call, "Message is larger than the tag can hold");
                } else {
                    ndef.writeNdefMessage(message);
                    tag.NativeOnNdefMessageWriteComplete(call);
                }
            } else if (formatable != null) {
                formatable.connect();
                formatable.format(message);
                tag.NativeOnNdefMessageWriteComplete(call);
            } else {
                tag.NativeOnNdefMessageWriteFailed(call, "Tag does not support NDEF");
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag.NativeOnNdefMessageWriteFailed(call, TagOperationTask.errorText(e));
        } finally {
            TagOperationTask.close(ndef);
            TagOperationTask.close(formatable);
        }
    }
}
