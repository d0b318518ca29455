// Stand-in for the VK push SDK's com.vk.push.common.messaging.ClickActionType (bundled in the RuStore push SDK;
// not served by any registry): the code uses it as a type only.
package com.vk.push.common.messaging;

public enum ClickActionType {
}
