/*
 * Turns local file paths into content URIs under this package's file-provider authority and serves
 * those URIs back to other apps. toContentUri maps a canonical path under the files, cache or
 * exchange directory to a "files/", "cache/" or "docs/" URI and records it in the shared openFiles
 * map. getType, openFile, query and delete look a URI up in that map before falling back to the
 * superclass. wrapExternalUri nests a foreign URI as the "o" query parameter of an
 * "external/<name>" URI, and unwrapExternalUri recovers it so that calls can be forwarded to the
 * app's content resolver. getAuthority needs App.sActivity to be set before its first call.
 */
package com.app.mobile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import static java.util.Arrays.copyOf;

public class ExFileProvider extends FileProvider {
    /**
     * Gives back the nested URI only for URIs of this authority whose first path segment is
     * "external", and null otherwise; the provider methods take null to mean the URI is handled
     * locally.
     */
    public static Uri unwrapExternalUri(Uri uri) {
        if (!getAuthority().equals(uri.getAuthority()))
            return null;

        if (!uri.getPathSegments().get(0).equals("external"))
            return null;

        return Uri.parse(uri.getQueryParameter("o"));
    }

    public static Uri toContentUri(Context activity, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.isAbsolute() ? uri.getScheme() : null;
        String lowerScheme = "";
        if (scheme != null) {
            lowerScheme = scheme.toLowerCase(Locale.ROOT);
            if (!scheme.equals(lowerScheme))
                uri = uri.buildUpon().scheme(lowerScheme).build();
        }

        String path;

        // Only "file" URLs and bare absolute paths go on to be converted; every other URL is
        // returned with just its scheme lowercased.
        if (!"file".equals(lowerScheme) && !url.startsWith("/"))
            return uri;

        path = uri.getPath();
        String authority = getAuthority();

        // A NUL character in the decoded path, or no decoded path at all, makes the code use the
        // still-encoded path instead; having neither is an error.
        if (path == null || path.indexOf(0) >= 0) {
            path = uri.getEncodedPath();
            if (path == null)
                throw new IllegalArgumentException("Failed to resolve path for " + url);
        }
        try {
            String filesPath = activity.getFilesDir().getCanonicalPath();
            String cachePath = activity.getCacheDir().getCanonicalPath();
            String exchangePath = com.app.mobile.Utils.getExchangeDirectory();

            File file = new File(path);
            // Canonicalizing resolves ".." and symlinks, so the prefix checks below compare real
            // locations rather than how the path was spelled.
            String canonicalPath = file.getCanonicalPath();

            String root = null;
            // The roots are tested in order (files, cache, then exchange), and the first prefix
            // that matches decides the URI's leading segment.
            if (canonicalPath.startsWith(filesPath))
                root = "files" + canonicalPath.substring(filesPath.length());
            else if (canonicalPath.startsWith(cachePath))
                root = "cache" + canonicalPath.substring(cachePath.length());
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && exchangePath != null
                    && canonicalPath.startsWith(exchangePath))
                root = "docs" + canonicalPath.substring(exchangePath.length());

            if (root != null) {
                Uri resultUri =
                        new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                                .path(root).build();
                // Without this entry the provider methods would not find the file for this URI and
                // would pass the request to the superclass.
                synchronized (openFiles) {
                    openFiles.put(resultUri, file);
                }
                return resultUri;
            }

            // Leave the URI as is for paths that are neither files nor directories
            if (!file.isFile() && !file.isDirectory())
                return uri;

            return getUriForFile(activity, authority, file);
        } catch (IOException e) {
            // The IOException from canonicalization is rethrown unchecked, so callers see
            // IllegalArgumentException for either kind of resolution failure.
            throw new IllegalArgumentException("Failed to resolve canonical path for " + path);
        }
    }

    /**
     * Runs the same test as unwrapExternalUri but compares the host, and returns the input
     * unchanged instead of null, so it can be applied to any URI.
     */
    public static Uri unwrapIfExternal(Uri uri) {
        if (!getAuthority().equals(uri.getHost()))
            return uri;

        if (!uri.getPathSegments().get(0).equals("external"))
            return uri;

        return Uri.parse(uri.getQueryParameter("o"));
    }

    public static Uri wrapExternalUri(Uri uri) {
        String authority = getAuthority();
        String[] parts = uri.getPath().split("/");
        String filename = parts[parts.length - 1];

        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath("external").appendPath(filename).appendQueryParameter("o", uri.toString())
                .build();
    }

    public static String authority;

    /**
     * Built on first use from the package name plus ".fileprovider" and cached in the public field
     * after that.
     */
    public static String getAuthority() {
        if (authority == null)
            authority = App.sActivity.getApplicationContext().getPackageName() + ".fileprovider";
        return authority;
    }

    /**
     * Columns that query returns when the caller passes a null projection.
     */
    public static final String[] DEFAULT_PROJECTION = {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
    /**
     * Static, so it is shared by every provider instance and by the static helpers that fill it.
     */
    public static final HashMap<Uri, File> openFiles = new HashMap<>();

    private static File getOpenFile(Uri uri) {
        synchronized (openFiles) {
            return openFiles.get(uri);
        }
    }

    @Override
    public final void attachInfo(@NonNull Context context, @NonNull ProviderInfo info) {
        super.attachInfo(context, info);

        // Failing here stops the provider from attaching when the manifest declares it exported or
        // without grantUriPermissions.
        if (info.exported)
            throw new SecurityException(
                    "Provider must not be exported");

        if (!info.grantUriPermissions)
            throw new SecurityException(
                    "Provider must grant uri permissions");
    }

    @Override
    public final int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // External content is never deleted through this provider
        Uri targetUri = unwrapExternalUri(uri);
        if (targetUri != null) {
            return 0;
        }

        // Only files registered by toContentUri are deleted here, giving 1 when File.delete
        // succeeds and 0 when it fails.
        File file = getOpenFile(uri);
        if (file == null)
            return super.delete(uri, selection, selectionArgs);

        return file.delete() ? 1 : 0;
    }

    @Override
    public final String getType(@NonNull Uri uri) {
        Uri targetUri = unwrapExternalUri(uri);
        // A forwarded URI takes whatever type the resolver reports, which can be null.
        if (targetUri != null && getContext() != null)
            return getContext().getContentResolver().getType(targetUri);

        File file = getOpenFile(uri);
        String name = null;

        // The extension is taken after the last dot: "report.tar.gz" gives "gz", and a name with
        // no dot leaves name null, so the method returns the octet-stream fallback.
        if (file != null) {
            int separator = file.getName().lastIndexOf('.');
            if (separator >= 0)
                name = file.getName().substring(separator + 1);
        } else {
            // Try to extract extension from URL
            String path = uri.getPath();
            if (path != null) {
                int separator = path.lastIndexOf('.');
                if (separator >= 0)
                    name = path.substring(separator + 1);
            }
        }

        if (name != null) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name);
            if (mime != null) {
                return mime;
            }
        }

        // Also used when MimeTypeMap has no entry for the extension.
        return "application/octet-stream";
    }

    @Override
    public final Uri insert(@NonNull Uri uri, ContentValues values) {
        return super.insert(uri, values);
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Uri targetUri = unwrapExternalUri(uri);
        if (targetUri != null && getContext() != null)
            return getContext().getContentResolver().openFileDescriptor(targetUri, mode);

        File file = getOpenFile(uri);
        if (file == null)
            return super.openFile(uri, mode);

        int accessMode;
        // Converts ContentResolver mode strings to ParcelFileDescriptor flags: "w" and "wt" both
        // truncate, "wa" appends, "rw" keeps existing content, and any other string such as "rwa"
        // throws.
        switch (mode) {
            case "r":
                accessMode = ParcelFileDescriptor.MODE_READ_ONLY;
                break;
            case "w":
            case "wt":
                accessMode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE;
                break;
            case "wa":
                accessMode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_APPEND;
                break;
            case "rw":
                accessMode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
                break;
            case "rwt":
                accessMode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE;
                break;
            default:
                throw new IllegalArgumentException("Invalid mode: " + mode);
        }

        return ParcelFileDescriptor.open(file, accessMode);
    }

    @Override
    public final Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Uri targetUri = unwrapExternalUri(uri);
        // When the forwarded query returns null, control falls through to the local lookup.
        if (targetUri != null && getContext() != null) {
            Cursor cursor = getContext().getContentResolver().query(targetUri, projection, selection,
                    selectionArgs, sortOrder);
            if (cursor != null)
                return cursor;
        }

        File file = getOpenFile(uri);
        if (file == null)
            return super.query(uri, projection, selection, selectionArgs, sortOrder);

        // Unknown columns are skipped, and i counts only the matched ones.
        projection = projection != null ? projection : DEFAULT_PROJECTION;

        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = file.length();
            }
        }

        // Trims both arrays to the matched count: the projection {"_data", DISPLAY_NAME} yields a
        // single column, and a projection with no known column yields a row with zero columns.
        cols = copyOf(cols, i);
        values = copyOf(values, i);

        // Always exactly one row, describing the registered file.
        final MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public final int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, values, selection, selectionArgs);
    };
}
