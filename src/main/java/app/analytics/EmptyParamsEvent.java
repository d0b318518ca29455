/*
 * Analytics event with a caller-chosen name and no parameters; getParams returns the immutable
 * empty map each time.
 */
package app.analytics;

import com.vk.push.common.analytics.BaseAnalyticsEvent;

import java.util.Collections;
import java.util.Map;

public final class EmptyParamsEvent extends BaseAnalyticsEvent {
    public EmptyParamsEvent(String eventName) {
        super(eventName);
    }

    @Override
    public final Map getParams() {
        return Collections.emptyMap();
    }
}
