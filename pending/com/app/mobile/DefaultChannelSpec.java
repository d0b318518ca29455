package com.app.mobile;

import java.util.function.Consumer;

public final class DefaultChannelSpec implements Consumer {
   public final DeviceStateTracker.DeviceState callback;
   public final boolean[] result;

   public DefaultChannelSpec(boolean[] result, DeviceStateTracker.DeviceState callback) {
      this.result = result;
      this.callback = callback;
   }

   @Override
   public final void accept(Object value) {
      Boolean accepted = (Boolean)value;
      this.result[0] = accepted;
      this.callback.complete();
   }
}
