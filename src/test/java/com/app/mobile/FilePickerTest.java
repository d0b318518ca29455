package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilePickerTest.Engine.class)
public class FilePickerTest {
    @Implements(FilePicker.class)
    public static class Engine {
        static final List<String> calls = new ArrayList<>();

        @Implementation protected static void NativeOnResult(long h, int code) { calls.add(h + " result " + code); }
        @Implementation protected static void NativeAddPickedFile(long h, String path) { calls.add(h + " file " + path); }
        @Implementation protected static void NativeSetPickedDirectory(long h, String path) { calls.add(h + " dir " + path); }
    }

    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = Robolectric.buildActivity(App.class).get();
        App.sActivity = app;
        ExFileProvider.authority = null;
        Engine.calls.clear();
    }

    /** Installs a documents app whose filters are the platform picker's. */
    private void installDocumentsApp() {
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter files = new IntentFilter(Intent.ACTION_GET_CONTENT);
        files.addCategory(Intent.CATEGORY_DEFAULT);
        files.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            files.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, files);
        IntentFilter tree = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT_TREE);
        tree.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, tree);
    }

    @Test
    public void pickedFilesReachTheEngineUnwrapped() {
        installDocumentsApp();
        FilePicker.show(11, "image/png;application/pdf", true, 0);

        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(7000, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertArrayEquals(new String[]{"image/png", "application/pdf"}, started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri foreign = Uri.parse("content://other.docs/document/1/a.png");
        ClipData clip = ClipData.newRawUri("", ExFileProvider.wrapExternalUri(foreign));
        clip.addItem(new ClipData.Item(Uri.parse("content://other.docs/document/2/b.pdf")));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, result);

        assertEquals(Arrays.asList("11 file content://other.docs/document/1/a.png",
                "11 file content://other.docs/document/2/b.pdf", "11 result 0"), Engine.calls);
    }

    @Test
    public void aPickedDirectoryReachesTheEngine() {
        installDocumentsApp();
        FilePicker.show(12, "", false, 1);

        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("the documents app opens the tree picker", "[]", Engine.calls.toString());
        assertEquals(8000, started.requestCode);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals(Arrays.asList("12 dir " + tree, "12 result 0"), Engine.calls);
    }

    @Test
    public void noPickerACanceledPickOrAnUnknownModeAnswerOne() {
        FilePicker.show(13, "", false, 0);
        assertNull(shadowOf(app).getNextStartedActivityForResult());

        installDocumentsApp();
        FilePicker.show(14, "", false, 0);
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        FilePicker.show(15, "", false, 5);

        assertEquals(Arrays.asList("13 result 1", "14 result 1", "15 result 1"), Engine.calls);
    }
}
