// Stand-in for the VK push SDK's com.vk.push.core.push.RegisterForPushesResult (bundled in the RuStore push SDK;
// not served by any registry): the two outcomes the code names.
package com.vk.push.core.push;

public enum RegisterForPushesResult {
    OK,
    ALREADY_REGISTERED
}
