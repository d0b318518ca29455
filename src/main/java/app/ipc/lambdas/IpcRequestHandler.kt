/*
 * Handles an IpcRequest for a client in one of two ways. Variant 0 removes the request from
 * client.k, and any other variant logs and fails it with BindingDiedException. Both return Unit.
 */
package app.ipc.lambdas

import com.vk.push.core.ipc.BaseIPCClient
import com.vk.push.core.ipc.BindingDiedException
import com.vk.push.core.ipc.IpcRequest
import kotlin.jvm.internal.Lambda

class IpcRequestHandler(val client: BaseIPCClient, val variant: Int) : Lambda<Any>(1), (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (variant) {
            0 -> { p1 as IpcRequest
                client.k.remove(p1)
            }
            else -> { p1 as IpcRequest
                client.logger.info("Notify caller about failed request due to binding death")
                p1.onError(BindingDiedException())
            }
        }
        return Unit
    }
}
