/*
 * Describes the vkcm_sdk_client_click_push analytics event. Its parameters carry the clicked
 * action and, when both ids are known, a push id formed from the message and sender ids.
 */
package app.analytics2;

import com.vk.push.common.analytics.BaseAnalyticsEvent;
import com.vk.push.core.analytics.ExtensionsKt;
import com.vk.push.core.utils.MessageIdUtilsKt;

import java.util.Map;

import kotlin.collections.builders.MapBuilder;

public final class ClickPushEvent extends BaseAnalyticsEvent {

    public final String messageId;
    public final String senderId;
    public final String action;

    public ClickPushEvent(String messageId, String senderId, String action) {
        super("vkcm_sdk_client_click_push");
        this.messageId = messageId;
        this.senderId = senderId;
        this.action = action;
    }

    @Override
    public final Map getParams() {
        final MapBuilder builder = new MapBuilder();
        // If either id is null the push id is left out, while action is put unconditionally, even
        // when it is null.
        if (messageId != null && senderId != null) {
            final String pushId = MessageIdUtilsKt.formPushId(messageId, senderId);
            ExtensionsKt.setPushId(builder, pushId);
        }
        builder.put("action", action);
        return builder.build();
    }
}
