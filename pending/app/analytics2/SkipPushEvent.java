package app.analytics2;

import com.vk.push.common.analytics.BaseAnalyticsEvent;
import com.vk.push.common.messaging.RemoteMessage;
import com.vk.push.core.analytics.ExtensionsKt;

import collections.CollectionUtils;

import maps.ParamsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        final ParamsBuilder builder = new ParamsBuilder();
        ExtensionsKt.setPushToken(builder, token);

        List<String> pushIds = new ArrayList<>(CollectionUtils.sizeOrDefault(messages));
        for (RemoteMessage message : messages) {
            pushIds.add(message.getMessageId());
        }
        ExtensionsKt.setPushIds(builder, token, pushIds);
        builder.put("reason", "token_diff");
        return builder.build();
    }
}
