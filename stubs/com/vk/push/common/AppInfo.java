// Stand-in for the VK push SDK's com.vk.push.common.AppInfo (bundled in the RuStore push SDK; not served by any
// registry): only the member the code reads.
package com.vk.push.common;

public class AppInfo {
    private final String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
