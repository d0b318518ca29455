// Stand-in for the VK push SDK's com.vk.push.core.ipc.IpcRequest (bundled in the RuStore push SDK; not served by
// any registry): only the member the code calls.
package com.vk.push.core.ipc;

public interface IpcRequest {
    void onError(Throwable error);
}
