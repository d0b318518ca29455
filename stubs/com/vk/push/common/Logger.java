// Stand-in for the VK push SDK's com.vk.push.common.Logger (bundled in the RuStore push SDK; not served by any
// registry): only the members the code calls.
package com.vk.push.common;

public interface Logger {
    void info(String message);
}
