// Stand-in for the VK push SDK's com.vk.push.core.ipc.BaseIPCClient (bundled in the RuStore push SDK; not served
// by any registry): only the members the code uses, under the SDK's shrunk names k (pending
// requests) and g (unbind).
package com.vk.push.core.ipc;

import com.vk.push.common.Logger;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseIPCClient {
    public final Collection<IpcRequest> k = new ConcurrentLinkedQueue<>();
    public Logger logger;

    public void g() {
    }
}
