/*
 * A FrameSource whose timestamp is the request id it was built with, with a fixed count of 9500
 * and no consumer.
 */
package com.app.mobile;

import java.util.function.Consumer;

public final class ChannelSpec implements FrameSource {
   public final long requestId;

   public ChannelSpec(long requestId) {
      this.requestId = requestId;
   }

   @Override
   public final int getCount() {
      return 9500;
   }

   @Override
   public final Consumer getConsumer() {
      return null;
   }

   @Override
   public final long getTimestamp() {
      return this.requestId;
   }
}
