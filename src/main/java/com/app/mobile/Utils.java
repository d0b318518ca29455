package com.app.mobile;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/** Helpers shared by the app's classes: engine strings, logging, sizes, orientation and app directories. */
public final class Utils {
    private static final String TAG = "1C";

    public static boolean sInitialized;
    public static boolean initialized;
    public static boolean sDebug;
    public static boolean useMeasuredDpi;
    /** False on devices whose natural orientation is landscape (tablets). */
    public static boolean isNaturalOrientation = true;

    private Utils() {
    }

    /** The engine's localized text for an {@code IDS_*} id. */
    public static native String NativeLoadString(String id);

    public static int getAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static void log(Object... values) {
        if (!sDebug) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(value);
        }
        Log.d(TAG, sb.toString());
    }

    public static void logMessage(Object... values) {
        log(values);
    }

    public static void logValue(Object... values) {
        log(values);
    }

    public static void consoleLog(Object... values) {
        log(values);
    }

    public static void logWithTag(Object... values) {
        log(values);
    }

    public static void logInfo(Object... values) {
        log(values);
    }

    public static String getErrorMessage(Throwable e) {
        String message = e.getLocalizedMessage();
        return message != null ? message : e.getClass().getName();
    }

    public static String getExceptionMessage(Throwable e) {
        return getErrorMessage(e);
    }

    public static String getErrorDescription(Throwable e) {
        return getErrorMessage(e);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Path createRoundRectPath(float left, float top, float right, float bottom, float radius) {
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, right, bottom), radius, radius, Path.Direction.CW);
        return path;
    }

    /** Maps a display rotation ({@code Surface.ROTATION_*}) to an {@code ActivityInfo.SCREEN_ORIENTATION_*} value. */
    public static int rotationToOrientation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return isNaturalOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                return isNaturalOrientation ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return isNaturalOrientation ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return isNaturalOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The splash image in the assets' {@code splash/} folder whose name {@code <width>x<height>.png} is closest in
     * aspect ratio to the window, or null when there is none.
     */
    public static String chooseSplash(int width, int height) {
        String[] names;
        try {
            names = App.sActivity.getAssets().list("splash");
        } catch (IOException e) {
            return null;
        }
        String best = null;
        double bestDiff = Double.MAX_VALUE;
        double ratio = height > 0 ? (double) width / height : 1.0;
        for (String name : names != null ? names : new String[0]) {
            String[] size = name.replaceFirst("\\.[^.]*$", "").split("x");
            try {
                double diff = Math.abs(Double.parseDouble(size[0]) / Double.parseDouble(size[1]) - ratio);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = "splash/" + name;
                }
            } catch (RuntimeException ignored) {
            }
        }
        return best;
    }

    public static String getDataDirectory() {
        return App.sActivity.getFilesDir().getPath();
    }

    public static String getCacheDirectory() {
        return App.sActivity.getCacheDir().getPath();
    }

    /** The folder shared with other apps, or null when external storage is not available. */
    public static String getExchangeDirectory() {
        File dir = App.sActivity.getExternalFilesDir(null);
        return dir != null ? dir.getPath() : null;
    }

    public static boolean prepareDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A new empty file with a unique name in the cache's {@code dir} folder, or null when it can't be made. */
    public static File createMediaFile(String dir, String extension) {
        File folder = new File(getCacheDirectory(), dir);
        if (!prepareDirectory(folder)) {
            return null;
        }
        try {
            return File.createTempFile("media", extension, folder);
        } catch (IOException e) {
            return null;
        }
    }
}
