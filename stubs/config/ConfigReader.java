// Stand-in for the config-reader interface of Huawei AppGallery Connect core (agconnect-core, not
// served by any registry) that app.resources.AppInstanceCache (AGConnect's per-package config cache)
// implements. No member of it is called.
package config;

public interface ConfigReader {
}
