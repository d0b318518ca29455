/*
 * Runs one blocking operation of a SimpleSSLSocket on its own thread, chosen by mode. Mode 0
 * closes the streams and the socket, mode 1 reads into the shared ReadBuffer, and any other mode
 * writes from it. Reads and writes report their outcome through buffer.length and then notify on
 * the buffer, so a caller waiting on that monitor wakes once the operation ends.
 */
package com.app.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketIoThread extends Thread {
   public final int mode;
   public final SimpleSSLSocket socket;

   public SocketIoThread(SimpleSSLSocket socket, int mode) {
      super();
      this.mode = mode;
      this.socket = socket;
   }

   private final void readInput() {
      super.run();
      synchronized(this.socket.buffer) {
         SimpleSSLSocket sslSocket = this.socket;
         ReadBuffer buffer = sslSocket.buffer;
         // On entry, length holds the maximum number of bytes to read.
         int requested = buffer.length;
         // Preset to -1 so that an IOException leaves the failure value in place.
         buffer.length = -1;

         try {
            // On success, length becomes the number of bytes read, or -1 at end of stream.
            buffer.length = sslSocket.inputStream.read(buffer.data, 0, requested);
         } catch (IOException e) {
            // length stays -1 to signal the failure
         }

         // Notifying while still holding the lock wakes the waiting caller only after the result
         // has been stored.
         this.socket.buffer.notify();
      }
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         super.run();
         SimpleSSLSocket sslSocket = this.socket;
         // Closes the output, then the input, then the socket. Each field is nulled even if its
         // close fails, so a later close skips it.
         OutputStream output = sslSocket.outputStream;
         if(output != null) {
            try {
               output.close();
            } catch (IOException e) {
               // closing is best effort
            }

            sslSocket.outputStream = null;
         }

         InputStream input = sslSocket.inputStream;
         if(input != null) {
            try {
               input.close();
            } catch (IOException e) {
               // closing is best effort
            }

            sslSocket.inputStream = null;
         }

         Socket rawSocket = sslSocket.sslSocket;
         if(rawSocket != null) {
            try {
               rawSocket.close();
            } catch (IOException e) {
               // closing is best effort
            }

            sslSocket.sslSocket = null;
         }
         return;
      }
      case 1:
         this.readInput();
         return;
      default:
         super.run();
         synchronized(this.socket.buffer) {
            try {
               SimpleSSLSocket sslSocket = this.socket;
               OutputStream output = sslSocket.outputStream;
               ReadBuffer buffer = sslSocket.buffer;
               // Writes length bytes starting at the beginning of data.
               output.write(buffer.data, 0, buffer.length);
            } catch (IOException e) {
               // -1 tells the waiting caller that the write failed; a successful write leaves
               // length unchanged.
               this.socket.buffer.length = -1;
            }

            this.socket.buffer.notify();
         }
         return;
      }
   }
}
