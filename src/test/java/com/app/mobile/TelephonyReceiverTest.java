package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelephonyReceiverTest.ShadowTelephonyTools.class)
public class TelephonyReceiverTest {
    /** Records what TelephonyToolsImpl reports to the engine. */
    @Implements(TelephonyToolsImpl.class)
    public static class ShadowTelephonyTools {
        static final List<String> engine = new ArrayList<>();

        @Implementation
        protected static void reportCall(long handle, String number, long time, int status, int type) {
            engine.add("call " + handle + " " + number + " status " + status + " type " + type);
        }

        @Implementation
        protected static void notifySmsReceived(long handle, String sender, String text, long time) {
            engine.add("sms " + handle + " " + sender + " " + text);
        }
    }

    private App app;
    private TelephonyToolsImpl tools;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        ShadowTelephonyTools.engine.clear();
        app = Robolectric.buildActivity(App.class).get();
        App.sActivity = app;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tools = new TelephonyToolsImpl(7);      // as the engine creates it
    }

    @After
    public void tearDown() {
        tools.unregisterReceivers();
        TelephonyToolsImpl.calls.clear();
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingGsmCallIsReportedRingingAnsweredAndEnded() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");   // repeated: not a new call
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "");             // no number: the ringing call
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15550100");

        assertEquals(Arrays.asList(
                "call 7 +15550100 status 0 type 1",
                "call 7 +15550100 status 1 type 1",
                "call 7 +15550100 status 1 type 1"), ShadowTelephonyTools.engine);
        assertTrue(TelephonyToolsImpl.calls.isEmpty());
    }

    @Test
    public void outgoingGsmCallIsReported() {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+15550111"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("call 7 +15550111 status 2 type 0"), ShadowTelephonyTools.engine);
        assertEquals(1, TelephonyToolsImpl.calls.size());
    }

    @Test
    public void receivedSmsIsPassedToTheEngine() {
        // SMS-DELIVER from +79161234567, GSM 7-bit "hello"
        byte[] pdu = hex("00040B91" + "9761214365F7" + "0000" + "12101000000000" + "05E8329BFD06");
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new byte[][]{pdu}));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("sms 7 +79161234567 hello"), ShadowTelephonyTools.engine);
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
