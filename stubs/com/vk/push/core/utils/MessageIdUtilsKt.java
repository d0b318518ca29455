// Stand-in for the VK push SDK's com.vk.push.core.utils.MessageIdUtilsKt (bundled in the RuStore push SDK; not
// served by any registry): only the function the code calls; the SDK's exact id format is not
// rebuilt, the stand-in joins the two ids.
package com.vk.push.core.utils;

public final class MessageIdUtilsKt {
    private MessageIdUtilsKt() {
    }

    public static String formPushId(String messageId, String senderId) {
        return messageId + ":" + senderId;
    }
}
