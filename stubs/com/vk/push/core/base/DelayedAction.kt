// Stand-in for the VK push SDK's com.vk.push.core.base.DelayedAction (bundled in the RuStore push SDK; not served
// by any registry): only the constructor the code calls.
package com.vk.push.core.base

class DelayedAction(val action: () -> Any?)
