package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExFileProviderTest {
    /** Another app's provider that a picked URI may point to. */
    public static class OtherProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private App app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = Robolectric.buildActivity(App.class).get();
        App.sActivity = app;
        ExFileProvider.authority = null;
        resolver = app.getContentResolver();
        ProviderInfo info = new ProviderInfo();
        info.authority = "akcl.dev.grm.fileprovider";
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(ExFileProvider.class).create(info);
        Robolectric.setupContentProvider(OtherProvider.class, "other.docs");
    }

    @Test
    public void aFileBecomesAContentUriThatServesNameSizeTypeAndDelete() throws Exception {
        File file = new File(app.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));

        Uri uri = ExFileProvider.toContentUri(app, file.getPath());
        assertEquals("content://akcl.dev.grm.fileprovider/files/report.txt", uri.toString());
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("report.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("text/plain", resolver.getType(uri));
        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(file.exists());
    }

    @Test
    public void eachAppDirectoryHasItsRootAndOtherUrlsStay() {
        String cache = new File(app.getCacheDir(), "a/b.png").getPath();
        assertEquals("content://akcl.dev.grm.fileprovider/cache/a/b.png", ExFileProvider.toContentUri(app, "file://" + cache).toString());
        String docs = new File(app.getExternalFilesDir(null), "x.pdf").getPath();
        assertEquals("content://akcl.dev.grm.fileprovider/docs/x.pdf", ExFileProvider.toContentUri(app, docs).toString());
        String outside = app.getFilesDir().getPath() + "/../../elsewhere/missing.txt";
        assertEquals(outside, ExFileProvider.toContentUri(app, outside).toString());
        assertEquals("https://host/Path", ExFileProvider.toContentUri(app, "HTTPS://host/Path").toString());
    }

    @Test
    public void aForeignUriIsWrappedAndItsRequestsForwarded() {
        Uri foreign = Uri.parse("content://other.docs/document/42/report.pdf");
        Uri wrapped = ExFileProvider.wrapExternalUri(foreign);
        assertEquals("akcl.dev.grm.fileprovider", wrapped.getAuthority());
        assertEquals("/external/report.pdf", wrapped.getPath());
        assertEquals(foreign, ExFileProvider.unwrapIfExternal(wrapped));
        assertEquals(foreign, ExFileProvider.unwrapIfExternal(foreign));

        assertEquals("application/pdf", resolver.getType(wrapped));
        assertEquals("never deleted here", 0, resolver.delete(wrapped, null, null));
    }

    @Test
    public void attachmentsAreWrittenOnlyInsideTheAttachmentsFolder() throws Exception {
        String path = MailToolsImpl.createFileFromBinaryData(new byte[]{1, 2, 3}, "a.bin", "application/octet-stream");
        File attachments = new File(app.getExternalFilesDir(null), "attachments");
        assertEquals(new File(attachments, "a.bin").getPath(), path);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));

        String named = MailToolsImpl.createFileFromBinaryData(new byte[]{4}, null, "image/png");
        assertTrue(named, named.startsWith(attachments.getPath() + "/") && named.endsWith(".png"));

        assertEquals(null, MailToolsImpl.createFileFromBinaryData(new byte[]{5}, "../escape.bin", "application/octet-stream"));
        assertFalse(new File(app.getExternalFilesDir(null), "escape.bin").exists());
    }
}
