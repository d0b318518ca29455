/*
 * Exposes a timestamp, a consumer and a count for one source.
 */
package com.app.mobile;

import java.util.function.Consumer;

public interface FrameSource {

    long getTimestamp();

    Consumer getConsumer();

    int getCount();
}
