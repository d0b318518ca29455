package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The engine's calls that hand work to other apps: share, open URL, start an app, pick media, download. */
@RunWith(RobolectricTestRunner.class)
public class AppIntentsTest {
    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        App.downloadIds.clear();
        app = Robolectric.buildActivity(App.class).setup().get();
    }

    @After
    public void tearDown() {
        if (UIThread.executor != null) {
            UIThread.executor.shutdownNow();
            UIThread.executor = null;
        }
    }

    private Intent sharedIntent() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void shareDataSendsTextThroughAChooser() {
        assertTrue(App.shareData(new String[] {"hello"}, new boolean[] {true}, "", "Share with"));
        Intent chooser = shadowOf(app).peekNextStartedActivity();
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                send.getFlags() & 3);
    }

    @Test
    public void shareDataSendsFilesAsContentUrisWithACommonType() throws Exception {
        File png = new File(app.getFilesDir(), "a.png");
        File jpg = new File(app.getFilesDir(), "b.jpg");
        assertTrue(png.createNewFile() && jpg.createNewFile());
        assertTrue(App.shareData(new String[] {png.getPath(), jpg.getPath()}, new boolean[] {false, false}, " ", ""));

        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(Uri.parse("content://akcl.dev.grm.fileprovider/files/a.png"), uris.get(0));
        assertEquals(Uri.parse("content://akcl.dev.grm.fileprovider/files/b.jpg"), uris.get(1));
    }

    @Test
    public void openURLWithTypeViewsDialsOrOpensFilesForResult() throws Exception {
        assertTrue(App.openURLWithType("https://127.0.0.1/page", "", 42));
        ShadowActivity.IntentForResult view = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
        assertEquals("https://127.0.0.1/page", view.intent.getDataString());
        assertEquals(1000, view.requestCode);
        assertEquals(42, app.openUrlRequestIds[0]);

        assertTrue(App.openURLWithType("tel:123", "TEL", 43));
        ShadowActivity.IntentForResult dial = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
        assertEquals(1001, dial.requestCode);

        File pdf = new File(app.getFilesDir(), "doc.pdf");
        assertTrue(pdf.createNewFile());
        assertTrue(App.openURLWithType(pdf.getPath(), "file", 44));
        ShadowActivity.IntentForResult file = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("content://akcl.dev.grm.fileprovider/files/doc.pdf", file.intent.getDataString());
        assertEquals("application/pdf", file.intent.getType());
        assertEquals(1002, file.requestCode);
    }

    @Test
    public void startDeviceApplicationStartsTheAppOrAnswersZeroWhenNoneIsFound() {
        Intent known = new Intent(app, ErrorActivity.class);
        assertEquals(1, App.startDeviceApplication(known, false));
        assertEquals(known, shadowOf(app).getNextStartedActivity());

        shadowOf(app.getApplication()).checkActivities(true);
        assertEquals(0, App.startDeviceApplication(new Intent("com.example.NO_SUCH_ACTION"), false));
    }

    @Test
    public void startDeviceApplicationWaitsForTheResultWhenAsked() throws Exception {
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        Intent pick = new Intent(Intent.ACTION_PICK);
        Thread engine = new Thread(() -> result.set(App.startDeviceApplication(pick, true)));
        engine.start();
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivityForResult();
        }
        assertEquals(2000, started.requestCode);
        assertTrue(engine.isAlive());

        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://contacts/1")).putExtra("k", "v"));
        engine.join(2000);
        assertFalse(engine.isAlive());
        assertEquals(Activity.RESULT_OK, result.get());
        assertEquals("content://contacts/1", App.getActivityResultData());
        assertEquals("v", App.getActivityResultExtrasData().getString("k"));
    }

    @Test
    public void startDeviceApplicationAsyncStartsForResultInTheNextSlot() {
        App.startDeviceApplicationAsync(new Intent(Intent.ACTION_PICK), 77);
        assertEquals(10000, shadowOf(app).getNextStartedActivityForResult().requestCode);
        App.startDeviceApplicationAsync(new Intent(Intent.ACTION_PICK), 78);
        assertEquals(10001, shadowOf(app).getNextStartedActivityForResult().requestCode);
        assertEquals(77, app.activityCallbackIds[0]);
        assertEquals(78, app.activityCallbackIds[1]);
    }

    @Test
    public void imageAndVideoPickerOpensTheSystemPicker() {
        App.showImageAndVideoPicker(5, true);
        Intent multiple = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, multiple.getAction());
        assertEquals(MediaStore.getPickImagesMaxLimit(), multiple.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, -1));
        assertEquals(5, App.visualPickerRequestId);

        App.showImageAndVideoPicker(6, false);
        Intent single = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, single.getAction());
        assertFalse(single.hasExtra(MediaStore.EXTRA_PICK_IMAGES_MAX));
        assertEquals(6, App.visualPickerRequestId);
    }

    @Test
    public void downloadIsEnqueuedAndItsCompletionUnregistersTheReceiver() {
        File target = new File(app.getFilesDir(), "file.bin");
        long id = App.downloadFileWithUrl("http://127.0.0.1/file.bin", target.getPath());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(Uri.parse("http://127.0.0.1/file.bin"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());
        assertTrue(App.downloadIds.contains(id));
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        assertTrue(shadowOf(app.getApplication()).hasReceiverForIntent(complete));

        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.downloadIds.isEmpty());
        assertFalse(shadowOf(app.getApplication()).hasReceiverForIntent(complete));
    }
}
