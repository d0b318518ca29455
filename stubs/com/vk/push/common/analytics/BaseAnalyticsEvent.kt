// Stand-in for the VK push SDK's com.vk.push.common.analytics.BaseAnalyticsEvent (bundled in the RuStore push
// SDK; not served by any registry): only the members the code uses.
package com.vk.push.common.analytics

abstract class BaseAnalyticsEvent(val name: String) {
    abstract val params: Map<String, Any?>
}
