// Stand-in for the per-package config implementation of Huawei AppGallery Connect core
// (agconnect-core, not served by any registry) that app.resources.AppInstanceCache.getInstance
// creates and caches; it keeps the context and package name it is made for.
package configimpl;

import android.content.Context;

import app.resources.AppInstanceCache;

public final class PackageConfig extends AppInstanceCache {
    public final Context context;
    public final String packageName;

    public PackageConfig(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
}
