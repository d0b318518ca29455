// Stand-in for an obfuscated internal class of Huawei HMS Location SDK (its logger; not served by
// any registry): only the call app/tiles/TileCacheManager makes. c(tag, message) logs an error.
package v7;

import android.util.Log;

public final class b_2 {
    private b_2() {
    }

    public static void c(String tag, String message) {
        Log.e(tag, message);
    }
}
