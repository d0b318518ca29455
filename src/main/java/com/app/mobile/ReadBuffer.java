/*
 * A byte array with a length that SocketIoThread reads and then overwrites.
 */
package com.app.mobile;

public final class ReadBuffer {
   public byte[] data;
   public int length;

   public ReadBuffer(int length, byte[] data) {
      super();
      this.length = length;
      this.data = data;
   }

   public ReadBuffer() {}
}
