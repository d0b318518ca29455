// Stand-in for the per-package config implementation of Huawei AppGallery Connect core
// (agconnect-core, not served by any registry) that app.resources.AppInstanceCache.getInstance
// creates and caches.
package configimpl;

import android.content.Context;

import app.resources.AppInstanceCache;

public final class PackageConfig extends AppInstanceCache {
    public PackageConfig(Context context, String packageName) {
    }
}
