/*
 * Stores a tile's X and Y coordinates and a tileStore reference. When the class first loads, it
 * computes one shared cache path: a tileFile entry under the canonical cache directory returned by
 * la.a_2.a().
 */
package app.tiles;

import com.huawei.location.tiles.store.i;

import java.io.File;
import java.io.IOException;

import v7.b_2;

public final class TileCacheManager {
    public static final String CACHE_FILE_PATH;
    public i tileStore;
    public final int tileX;
    public final int tileY;

    static {
        String canonicalPath;
        try {
            // getCanonicalPath can throw IOException. In that case the failure is logged and
            // CACHE_FILE_PATH is set to an empty string.
            canonicalPath = la.a_2.a().getCacheDir().getCanonicalPath() + File.separator + "tileFile";
        } catch (IOException unused) {
            b_2.c("TileCacheManager", "failed to get tile cache file path");
            canonicalPath = "";
        }
        CACHE_FILE_PATH = canonicalPath;
    }

    public TileCacheManager(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }
}
