// Stand-in for the VK push SDK's com.vk.push.core.ipc.BindingDiedException (bundled in the RuStore push SDK; not
// served by any registry).
package com.vk.push.core.ipc;

public class BindingDiedException extends Exception {
    public BindingDiedException() {
    }
}
