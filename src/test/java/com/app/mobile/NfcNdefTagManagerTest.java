package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.e1c.mobile.nfc.ndef.NdefMessageBuilder;
import com.e1c.mobile.nfc.ndef.NdefTag;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalTextRecordNdef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NfcNdefTagManagerTest.ShadowManager.class, NfcNdefTagManagerTest.ShadowNdefTag.class})
public class NfcNdefTagManagerTest {
    static final List<String> calls = new ArrayList<>();

    @Implements(NfcNdefTagManager.class)
    public static class ShadowManager {
        @Implementation protected static void NativeOnNdefTagScanned(long handle, int maxSize) { calls.add("scanned " + handle + " " + maxSize); }
        @Implementation protected static void NativeOnActiveScanningShutDown(long handle) { calls.add("shutdown " + handle); }
    }

    @Implements(NdefTag.class)
    public static class ShadowNdefTag {
        @Implementation protected void NativeOnNdefMessageReadComplete(long call, int size, InternalRecordNdef[] records) {
            calls.add("read " + call + " " + size + " " + ((InternalTextRecordNdef) records[0]).getText());
        }
        @Implementation protected void NativeOnNdefMessageReadFailed(long call, String msg) { calls.add("read failed " + msg); }
        @Implementation protected void NativeOnNdefMessageWriteComplete(long call) { calls.add("written " + call); }
        @Implementation protected void NativeOnNdefMessageWriteFailed(long call, String msg) { calls.add("write failed " + call + " " + msg); }
        @Implementation protected void NativeOnNdefTagMakeReadonlyComplete(long call) { calls.add("locked " + call); }
    }

    private ActivityController<App> controller;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        controller = Robolectric.buildActivity(App.class);
        App.sActivity = controller.get();
        shadowOf(App.sActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        calls.clear();
    }

    @After
    public void tearDown() {
        App.sActivity = null;
    }

    private static Tag tag(NdefMessage message, int maxSize) throws Exception {
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", maxSize);
        ndef.putInt("ndefcardstate", 2); // read-write
        ndef.putInt("ndeftype", 2);
        return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{1, 2, 3, 4}, new int[]{6 /* NDEF */}, new Bundle[]{ndef}, 1L);
    }

    private static void drainTagExecutor() throws Exception {
        NdefTag.EXECUTOR.submit(() -> { }).get();
    }

    @Test
    public void scanSessionReadsWritesAndLocksATag() throws Exception {
        NfcAdapter adapter = NfcNdefTagManager.nfcAdapter;
        assertNotNull(adapter);
        shadowOf(adapter).setEnabled(true);
        assertTrue(NfcNdefTagManager.activeScanningSupported());

        NfcNdefTagManager.setNativeObject(77);
        NfcNdefTagManager.startActiveScanning("Hold the tag near the phone");
        assertTrue(NfcNdefTagManager.scanPopup.isShowing());
        assertEquals("Hold the tag near the phone", ((TextView) NfcNdefTagManager.scanPopup.getContentView()
                .findViewById(akcl.dev.grm.R.id.NFCSessionAlertMessage)).getText().toString());
        assertNotNull(shadowOf(adapter).getIntent());
        assertArrayEquals(new String[][]{{Ndef.class.getName()}, {"android.nfc.tech.NdefFormatable"}},
                shadowOf(adapter).getTechLists());

        // The system hands the tag to the activity.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "hello"));
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag(message, 137))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));
        assertEquals(Arrays.asList("scanned 77 137"), calls);
        NdefTag scanned = NfcNdefTagManager.getLastScannedNdefTag();
        assertEquals("hello", ((InternalTextRecordNdef) scanned.messages[0]).getText());
        assertTrue(scanned.writeOnTagSupported());

        // The engine works on the tag it got: reads, writes and reads back, locks, and can't write any more.
        scanned.getMessageNdef(5);
        NdefMessageBuilder builder = new NdefMessageBuilder();
        builder.addTextRecord("", "written", "en");
        scanned.writeMessage(6, builder);
        scanned.getMessageNdef(7);
        scanned.makeTagReadonly(8);
        scanned.writeMessage(9, builder);
        drainTagExecutor();
        assertEquals(Arrays.asList("scanned 77 137", "read 5 1 hello", "written 6", "read 7 1 written", "locked 8",
                "write failed 9 Tag is read-only"), calls);
        assertFalse(scanned.writeOnTagSupported());

        // Cancel on the popup ends the session.
        NfcNdefTagManager.scanPopup.getContentView().findViewById(akcl.dev.grm.R.id.NFCSessionCancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NfcNdefTagManager.scanningActive);
        assertEquals("shutdown 77", calls.get(calls.size() - 1));
        assertEquals(App.sActivity, shadowOf(adapter).getDisabledActivity());
    }

    @Test
    public void writeLargerThanTheTagFails() throws Exception {
        NdefTag ndefTag = new NdefTag();
        ndefTag.ndef = Ndef.get(tag(new NdefMessage(NdefRecord.createTextRecord("en", "x")), 10));
        NdefMessageBuilder builder = new NdefMessageBuilder();
        builder.addTextRecord("", "more than ten bytes of text", "en");
        ndefTag.writeMessage(3, builder);
        drainTagExecutor();
        assertEquals(Arrays.asList("write failed 3 Message is larger than the tag can hold"), calls);
    }
}
