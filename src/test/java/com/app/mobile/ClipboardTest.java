package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's clipboard bridge (Clipboard's @Keep methods) on App's clipboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClipboardTest.ShadowClipboardNative.class)
public class ClipboardTest {
    /** Counts the engine's clipboard-change notices. */
    @Implements(className = "com.app.mobile.Clipboard", isInAndroidSdk = false)
    public static class ShadowClipboardNative {
        static int changes;

        @Implementation
        protected static void NativeOnClipboardChange() {
            changes++;
        }
    }

    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = Robolectric.buildActivity(App.class).get();
        clipboard = (ClipboardManager) App.sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ShadowClipboardNative.changes = 0;
        Clipboard.clipListener = null;
    }

    @After
    public void tearDown() {
        App.sActivity = null;
    }

    @Test
    public void plainTextRoundTripsAndIsMarkedSensitiveOnRequest() {
        Clipboard.setPlainText("hello", true);
        assertEquals("hello", Clipboard.getPlainText());
        assertTrue(Clipboard.hasType(0));
        assertFalse(Clipboard.hasType(1));
        assertTrue(clipboard.getPrimaryClipDescription().getExtras()
                .getBoolean("android.content.extra.IS_SENSITIVE"));

        Clipboard.setPlainText("open", false);
        assertNull(clipboard.getPrimaryClipDescription().getExtras());
    }

    @Test
    public void htmlClipGivesItsHtmlAndItsText() {
        Clipboard.setHtmlText("<b>bold</b>", "bold", false);
        assertEquals("<b>bold</b>", Clipboard.getHtml());
        assertEquals("bold", Clipboard.getPlainText());
        assertTrue(Clipboard.hasType(5));
        assertTrue(Clipboard.hasType(0));
    }

    @Test
    public void htmlOnlyClipFallsBackToItsTextForPlainText() {
        clipboard.setPrimaryClip(new ClipData("html", new String[] {ClipDescription.MIMETYPE_TEXT_HTML},
                new ClipData.Item("raw", "<p>a &amp; b</p>")));
        assertTrue(Clipboard.hasType(0));
        assertEquals("a & b", Clipboard.getPlainText().trim());
    }

    @Test
    public void dateAndNumericCarryTheirValueInTheUri() {
        Clipboard.setDate("20240131120000", "31.01.2024", false);
        assertEquals("20240131120000", Clipboard.getDate());
        assertEquals("31.01.2024", Clipboard.getPlainText());
        assertTrue(Clipboard.hasType(1));
        assertFalse(Clipboard.hasType(2));
        assertNull(Clipboard.getNumeric());

        Clipboard.setNumeric("12.5", "12,5", false);
        assertEquals("12.5", Clipboard.getNumeric());
        assertTrue(Clipboard.hasType(2));
        assertNull(Clipboard.getDate());
    }

    @Test
    public void rtfRoundTrips() {
        Clipboard.setRTF("{\\rtf1 x}", false);
        assertEquals("{\\rtf1 x}", Clipboard.getRTF());
        assertNull(Clipboard.getHtml());
    }

    @Test
    public void filesAreJoinedWithSemicolons() {
        ClipData clip = new ClipData("files", new String[] {ClipDescription.MIMETYPE_TEXT_URILIST},
                new ClipData.Item(Uri.parse("content://a/1")));
        clip.addItem(new ClipData.Item("file:///b/2"));
        clipboard.setPrimaryClip(clip);
        assertTrue(Clipboard.hasType(4));
        assertEquals("content://a/1;file:///b/2", Clipboard.getFiles());
    }

    @Test
    public void emptyClipboardAnswersNothing() {
        clipboard.clearPrimaryClip();
        assertNull(Clipboard.getPlainText());
        assertNull(Clipboard.getFiles());
        assertFalse(Clipboard.hasType(0));
    }

    @Test
    public void listenerReportsChangesUntilRemoved() {
        Clipboard.setClipboardListener(true);
        Clipboard.setClipboardListener(true);
        Clipboard.setPlainText("one", false);
        assertEquals(1, ShadowClipboardNative.changes);

        Clipboard.setClipboardListener(false);
        Clipboard.setPlainText("two", false);
        assertEquals(1, ShadowClipboardNative.changes);
    }
}
