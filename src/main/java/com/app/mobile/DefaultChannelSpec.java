/*
 * A Consumer that stores a Boolean in the first slot of a shared array and then releases its
 * DeviceState. A caller waiting on that state can read the result once it is released.
 */
package com.app.mobile;

import java.util.function.Consumer;

import sync.DeviceState;

public final class DefaultChannelSpec implements Consumer {
   public final DeviceState callback;
   public final boolean[] result;

   public DefaultChannelSpec(boolean[] result, DeviceState callback) {
      this.result = result;
      this.callback = callback;
   }

   @Override
   public final void accept(Object value) {
      Boolean accepted = (Boolean)value;
      this.result[0] = accepted;
      this.callback.release();
   }
}
