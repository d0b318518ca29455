// Stand-in for an NFC tag's NDEF I/O (the NFC service and the tag in the field, which the host lacks):
// a Robolectric shadow of Ndef over the tag's memory: its NDEF message, size limit and lock.
package nfc;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {
    /** What a tag holds; a tag's Ndef and NdefFormatable share it. */
    static final class Memory {
        NdefMessage message;
        int maxSize;
        boolean readOnly;
    }

    private static final Map<Tag, Memory> tags = new WeakHashMap<>();

    /** The tag's memory; a tag seen first holds what its discovery reported (none for a blank tag). */
    static synchronized Memory memory(Tag tag, NdefMessage message, int maxSize, boolean readOnly) {
        return tags.computeIfAbsent(tag, t -> {
            Memory m = new Memory();
            m.message = message;
            m.maxSize = maxSize;
            m.readOnly = readOnly;
            return m;
        });
    }

    @RealObject Ndef real;

    private Memory memory() {
        return memory(real.getTag(), real.getCachedNdefMessage(), real.getMaxSize(),
                (int) ReflectionHelpers.getField(real, "mCardState") != Ndef.NDEF_MODE_READ_WRITE);
    }

    private void checkConnected() {
        if (!isConnected()) throw new IllegalStateException("Call connect() first!");
    }

    @Implementation
    protected boolean isWritable() {
        return !memory().readOnly;
    }

    @Implementation
    protected NdefMessage getNdefMessage() {
        checkConnected();
        return memory().message;
    }

    @Implementation
    protected void writeNdefMessage(NdefMessage message) throws IOException {
        checkConnected();
        Memory m = memory();
        if (m.readOnly) throw new IOException("Tag is read-only");
        if (message.getByteArrayLength() > m.maxSize) throw new IOException("Message is larger than the tag can hold");
        m.message = message;
    }

    /** Every tag of the stand-in can be locked while it is writable. */
    @Implementation
    protected boolean canMakeReadOnly() {
        return !memory().readOnly;
    }

    @Implementation
    protected boolean makeReadOnly() {
        checkConnected();
        memory().readOnly = true;
        return true;
    }
}
