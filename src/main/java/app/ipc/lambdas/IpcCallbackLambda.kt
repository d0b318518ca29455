/*
 * Provides two shared one-argument callbacks: clientHandler expects a BaseIPCClient and
 * requestHandler an IpcRequest. A wrong argument type throws ClassCastException, and every call
 * otherwise returns Unit.
 */
package app.ipc.lambdas

import com.vk.push.core.ipc.BaseIPCClient
import com.vk.push.core.ipc.IpcRequest
import kotlin.jvm.internal.Lambda

// No-op callbacks: each variant only checks its argument type.
class IpcCallbackLambda(arity: Int, val variant: Int) : Lambda<Any>(arity), (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (variant) {
            0 -> { p1 as BaseIPCClient
            }
            else -> { p1 as IpcRequest
            }
        }
        return Unit
    }

    companion object {
        @JvmField
        val clientHandler = IpcCallbackLambda(1, 0)
        @JvmField
        val requestHandler = IpcCallbackLambda(1, 1)
    }
}
