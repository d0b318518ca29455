/*
 * Analytics event that reports the client SDK's push token and whether pushes are enabled, under
 * the fixed name passed to BaseAnalyticsEvent. The params map is rebuilt on every read, and
 * equality and hashing use both constructor values.
 */
package app.analytics

import com.vk.push.common.analytics.BaseAnalyticsEvent
import com.vk.push.core.analytics.set
import com.vk.push.core.analytics.setPushToken

class ClientSdkInitAnalyticsEvent(val pushToken: String?, val arePushesEnabled: Boolean) : BaseAnalyticsEvent("vkcm_sdk_client_init") {
    override val params: Map<String, Any?>
        get() {
            return buildMap {
                setPushToken(pushToken)
                set("are_pushes_enabled", arePushesEnabled)
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientSdkInitAnalyticsEvent) return false
        if (pushToken != other.pushToken) return false
        return if (arePushesEnabled != other.arePushesEnabled) false else true
    }

    override fun hashCode(): Int {
        val i: Int = ((if (pushToken != null) pushToken.hashCode() else 0) * 31).toInt()
        val i2 = if (arePushesEnabled) 1 else 0
        // Multiplies the token hash by 31 and adds 1 or 0 for the flag, so a null token with
        // pushes enabled hashes to 1.
        return i + if (i2 != 0) 1 else i2
    }

    override fun toString(): String = "ClientSdkInitAnalyticsEvent(pushToken=$pushToken, arePushesEnabled=$arePushesEnabled)"
}
