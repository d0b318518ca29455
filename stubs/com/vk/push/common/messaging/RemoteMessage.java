// Stand-in for the VK push SDK's com.vk.push.common.messaging.RemoteMessage (bundled in the RuStore push SDK;
// not served by any registry): only the member the code calls.
package com.vk.push.common.messaging;

public class RemoteMessage {
    private final String messageId;

    public RemoteMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
