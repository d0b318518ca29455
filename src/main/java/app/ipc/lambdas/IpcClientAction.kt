/*
 * Variant 0 calls client.g() only when client.k is empty. Any other variant does nothing itself
 * and returns a DelayedAction wrapping a new variant-0 action for the same client.
 */
package app.ipc.lambdas

import com.vk.push.core.base.DelayedAction
import com.vk.push.core.ipc.BaseIPCClient
import kotlin.jvm.internal.Lambda

class IpcClientAction(val client: BaseIPCClient, val variant: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        when (variant) {
            0 -> {
                val state = client.k
                if (state.isEmpty()) {
                    client.g()
                }
            }
            else -> {
                return DelayedAction(action = IpcClientAction(client, 0))
            }
        }
        return Unit
    }
}
