/*
 * Writes a successful push result into an analytics parameter map, and each companion instance
 * fixes which result type is expected. Mode 0 casts the value to TokenResult and stores its token.
 * Any other mode casts it to RegistrationResult and stores the master package name and a reason
 * string.
 */
package app.push.analytics

import com.vk.push.core.analytics.setPushToken
import com.vk.push.core.push.RegisterForPushesResult
import registration.RegistrationResult
import token.TokenResult

class AnalyticsResultWriter(val callback: Int) : (Any?, Any?) -> Unit {

    companion object {
        val PUSH_TOKEN_WRITER = AnalyticsResultWriter(callback = 0)
        val REGISTRATION_WRITER = AnalyticsResultWriter(callback = 1)
    }

    // Mode 0 writes the push token, any other mode writes the registration outcome
    override fun invoke(p1: Any?, p2: Any?) {
        if (callback == 0) {
            val map = p1 as MutableMap<String, Any>
            val it = p2 as TokenResult
            map.setPushToken(it.token)
            return
        }
        val map = p1 as MutableMap<String, Any>
        val it = p2 as RegistrationResult
        map["master_package_name"] = it.master.packageName
        // Maps OK to "registered" and ALREADY_REGISTERED to "already_registered", and must stay
        // exhaustive over RegisterForPushesResult.
        map["reason"] = when (it.result) {
            RegisterForPushesResult.OK -> "registered"
            RegisterForPushesResult.ALREADY_REGISTERED -> "already_registered"
        }
    }
}
