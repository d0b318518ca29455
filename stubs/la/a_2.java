// Stand-in for an obfuscated internal class of Huawei HMS Location SDK (location-lite's context
// holder; not served by any registry): only the call app/tiles/TileCacheManager makes. a() gives
// the application context the SDK was started with; without the SDK there is none (null).
package la;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static Context a() {
        return null;
    }
}
