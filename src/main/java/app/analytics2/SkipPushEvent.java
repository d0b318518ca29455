/*
 * Describes the vkcm_sdk_client_skip_push analytics event for a list of messages. getParams sets
 * the push token, then the message id of each message in list order, then the reason token_diff.
 */
package app.analytics2;

import com.vk.push.common.analytics.BaseAnalyticsEvent;
import com.vk.push.common.messaging.RemoteMessage;
import com.vk.push.core.analytics.ExtensionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.MapBuilder;

public final class SkipPushEvent extends BaseAnalyticsEvent {

    public final String token;
    public final List<RemoteMessage> messages;

    public SkipPushEvent(String token, List<RemoteMessage> messages) {
        super("vkcm_sdk_client_skip_push");
        this.token = token;
        this.messages = messages;
    }

    @Override
    public final Map getParams() {
        final MapBuilder builder = new MapBuilder();
        ExtensionsKt.setPushToken(builder, token);

        // Presizes the list to the number of messages; collectionSizeOrDefault uses 10 only for an
        // Iterable that is not a Collection.
        List<String> pushIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
        for (RemoteMessage message : messages) {
            pushIds.add(message.getMessageId());
        }
        // The token is passed along with the ids, so setPushIds gets both.
        ExtensionsKt.setPushIds(builder, token, pushIds);
        builder.put("reason", "token_diff");
        return builder.build();
    }
}
