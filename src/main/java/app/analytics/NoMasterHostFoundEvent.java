/*
 * Analytics event with a fixed name whose single parameter, installed_apps, is the list given at
 * construction. getParams builds a new map on each call through a Kotlin MapBuilder.
 */
package app.analytics;

import com.vk.push.common.analytics.BaseAnalyticsEvent;
import com.vk.push.core.analytics.ExtensionsKt;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.builders.MapBuilder;

public final class NoMasterHostFoundEvent extends BaseAnalyticsEvent {
    public final ArrayList installedApps;

    public NoMasterHostFoundEvent(ArrayList installedApps) {
        super("vkcm_sdk_client_no_master_host_found");
        this.installedApps = installedApps;
    }

    @Override
    public final Map getParams() {
        MapBuilder builder = new MapBuilder();
        ExtensionsKt.set(builder, "installed_apps", installedApps);
        return builder.build();
    }
}
