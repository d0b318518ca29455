// Stand-in for an obfuscated internal class of Huawei HMS Location SDK's tile store
// (com.huawei.location.tiles.store, not served by any registry): only named as the type of
// app/tiles/TileCacheManager.tileStore, no member is used.
package com.huawei.location.tiles.store;

public class i {
}
