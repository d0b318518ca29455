// Stand-in for formatting a blank NFC tag (NdefFormatable through the NFC service, which the host
// lacks): a Robolectric shadow that writes the first NDEF message into the tag's memory (ShadowNdef).
package nfc;

import android.nfc.NdefMessage;
import android.nfc.tech.NdefFormatable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(NdefFormatable.class)
public class ShadowNdefFormatable extends ShadowBasicTagTechnology {
    @RealObject NdefFormatable real;

    @Implementation
    protected void format(NdefMessage message) throws IOException {
        write(message, false);
    }

    @Implementation
    protected void formatReadOnly(NdefMessage message) throws IOException {
        write(message, true);
    }

    private void write(NdefMessage message, boolean readOnly) throws IOException {
        if (!isConnected()) throw new IllegalStateException("Call connect() first!");
        ShadowNdef.Memory m = ShadowNdef.memory(real.getTag(), null, Integer.MAX_VALUE, false);
        if (m.message != null) throw new IOException("Tag is already formatted");
        m.message = message;
        m.readOnly = readOnly;
    }
}
