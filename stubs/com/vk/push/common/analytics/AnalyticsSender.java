// Stand-in for the VK push SDK's com.vk.push.common.analytics.AnalyticsSender (bundled in the
// RuStore push SDK; not served by any registry): only the member the code calls.
package com.vk.push.common.analytics;

public interface AnalyticsSender {
    void send(BaseAnalyticsEvent event);
}
