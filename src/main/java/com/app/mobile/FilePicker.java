/*
 * Launches the system picker for files or for a directory on behalf of native code, which gets its
 * results through native callbacks keyed by a handle. show stores the handle and starts the picker
 * with request code 7000 for files or 8000 for directories. finish passes a result code once and
 * then clears the handle.
 */
package com.app.mobile;

import android.content.Intent;

import androidx.annotation.Keep;

@SuppressWarnings("NullableProblems")
public class FilePicker {
    /**
     * Zero means no request is pending; finish reports only when the handle is nonzero, which
     * makes a second finish call do nothing.
     */
    public static long callbackHandle;
    public static int pickerMode = 1;

    public static native void NativeOnResult(long callbackHandle, int code);
    public static native void NativeAddPickedFile(long callbackHandle, String path);
    public static native void NativeSetPickedDirectory(long callbackHandle, String path);

    public static void finish(int code) {
        if (callbackHandle != 0) {
            NativeOnResult(callbackHandle, code);
            callbackHandle = 0;
        }
    }

    @Keep
    public static void show(long handle, String extensions, boolean multiple, int mode) {
        App activity = App.sActivity;

        callbackHandle = handle;

        Intent intent;
        // Reset to 1 on every call, whatever mode is passed.
        pickerMode = 1;
        switch (mode) {
        // Modes 1 and 2 both open a directory tree picker; any mode other than 0, 1 or 2 is
        // answered at once with code 1.
        case 1:
        case 2:
            // Directory selection
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            break;
        case 0:
            // File selection
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Entries are separated by semicolons and passed on as MIME types, so
            // "image/png;application/pdf" filters to two types, and an empty string applies no
            // filter.
            if (!extensions.isEmpty())
                intent.putExtra(Intent.EXTRA_MIME_TYPES, extensions.split(";"));
            break;
        default:
            finish(1);
            return;
        }
        // If no activity can handle the intent, the stored handle is still answered with code 1
        // and cleared.
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivityForResult(intent, mode == 0 ? 7000 : 8000);
        else
            finish(1);
    }
}
