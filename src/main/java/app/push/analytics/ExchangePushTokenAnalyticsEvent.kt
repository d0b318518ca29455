/*
 * Describes the intermediate push token exchange event.
 */
package app.push.analytics

import com.vk.push.common.analytics.BaseAnalyticsEvent
import com.vk.push.core.analytics.setIntervalMs
import com.vk.push.core.analytics.setResult
import token.TokenResult

data class ExchangePushTokenAnalyticsEvent(
    val result: Result<TokenResult>,
    val intervalMs: Long
) : BaseAnalyticsEvent(name = "vkcm_sdk_client_exchange_intermediate_token") {

    /**
     * The map is rebuilt on every read from the result, through PUSH_TOKEN_WRITER, and from the
     * interval.
     */
    override val params: Map<String, Any>
        get() = buildMap {
            setResult(result, AnalyticsResultWriter.PUSH_TOKEN_WRITER)
            setIntervalMs(intervalMs)
        }
}
