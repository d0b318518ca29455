/*
 * Describes the push subscription event.
 */
package app.push.analytics

import com.vk.push.common.analytics.BaseAnalyticsEvent
import com.vk.push.core.analytics.setIntervalMs
import com.vk.push.core.analytics.setPushToken
import com.vk.push.core.analytics.setResult
import registration.RegistrationResult

data class RegisterForPushesAnalyticsEvent(
    val pushToken: String,
    val intervalMs: Long,
    val result: Result<RegistrationResult>,
    val masterPackageName: String
) : BaseAnalyticsEvent(name = "vkcm_sdk_client_subscribe_for_pushes") {

    /**
     * Rebuilt on every read. It always holds the given push token and interval. The result is
     * written through REGISTRATION_WRITER, and an extra block puts the constructor's
     * masterPackageName under master_package_name, the key that writer also uses.
     */
    override val params: Map<String, Any>
        get() = buildMap {
            setPushToken(pushToken)
            setIntervalMs(intervalMs)
            setResult(result, AnalyticsResultWriter.REGISTRATION_WRITER) {
                put("master_package_name", masterPackageName)
            }
        }
}
