// Stand-in for the VK push SDK's com.vk.push.common.analytics.AnalyticsSender (bundled in the
// RuStore push SDK; not served by any registry): the type the code's continuations hold.
package com.vk.push.common.analytics;

public interface AnalyticsSender {
}
