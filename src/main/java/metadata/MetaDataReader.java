/*
 * Reads a string <meta-data> value of the application from the manifest, or null when there is
 * none or the package info cannot be read.
 */
package metadata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataReader {
    private MetaDataReader() {
    }

    public static String readString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
