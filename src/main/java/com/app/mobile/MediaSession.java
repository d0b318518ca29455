/*
 * Streams a screen canvas over a WebRTC DataChannel as binary messages and keeps the session's
 * state flags. resize splits the canvas into a grid of tiles, and submitTiles copies changed tiles
 * into that grid, sending a frame header the first time. flush then sends a size update when one
 * is needed, a frame message with the tile count, and one message for each changed tile. Every
 * message starts with the short 7169, except the one sent when an already open channel is
 * attached, which starts with 7168. A short sub-code follows, and sendBuffer sends each message as
 * a binary buffer.
 */
package com.app.mobile;

import android.util.DisplayMetrics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.DataChannel;

import com.e1c.mobile.videocalls.CallPeer;

public final class MediaSession implements ConnectionItem {
   public short canvasHeight;
   public short canvasWidth;
   public DataChannel channel;
   public boolean streamChanged;
   public short frameId;
   public boolean readyForFrame;
   public FrameBuffer localStream;
   public final ChannelListener listener;
   public boolean open;
   public boolean subscribed;
   public short viewedStreamId;
   public short viewedFrameId;
   public short pendingTiles;
   public FrameBuffer remoteStream;
   public final TrustChainValidator screenCanvas;
   public final CallPeer peer;
   public final VideoRendererHolder rendererHolder;
   /**
    * Shared by every session; each new frame header takes the next value.
    */
   public static short sequence;
   public boolean sizeDirty;
   public boolean started;
   public ArrayList tiles;
   public boolean tilesDirty;
   public int timestamp;

   public MediaSession(CallPeer peer, ChannelListener listener) {
      super();
      this.peer = peer;
      this.listener = listener;
      this.open = false;
      this.remoteStream = new FrameBuffer();
      this.streamChanged = true;
      this.screenCanvas = new TrustChainValidator(1);
      this.rendererHolder = new VideoRendererHolder();
      this.started = false;
      this.subscribed = false;
      this.localStream = new FrameBuffer();
      this.canvasWidth = 0;
      this.canvasHeight = 0;
      this.readyForFrame = false;
      this.tilesDirty = false;
      this.sizeDirty = false;
      this.timestamp = 0;
      this.frameId = 0;
      this.tiles = new ArrayList();
   }

   public final void setChannel(DataChannel channel) {
      // The old channel's observer is unregistered first, so it stops receiving events.
      DataChannel previous = this.channel;
      if(previous != null) {
         previous.unregisterObserver();
      }

      if(channel != null) {
         this.channel = channel;
         // On a channel that is already open, the 8-byte opening message (two shorts and an int)
         // goes out at once.
         if(channel.state() == DataChannel.State.OPEN) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(8);
            buffer.putShort((short)7168);
            buffer.putShort((short)0);
            buffer.putInt(1);
            this.sendBuffer(buffer);
         }

         this.channel.registerObserver(new DataChannelObserver(this, channel));
         if(this.listener != null) {
            // CloseTask kind 0 runs on the secondary executor only when a listener exists.
            BackgroundExecutors.secondaryExecutor.execute(new CloseTask(this, 0));
         }
      }
   }

   public final void resize(short width, short height) {
      this.canvasWidth = width;
      this.canvasHeight = height;
      this.sizeDirty = true;
      this.tiles.clear();
      // the canvas is split into 128x128 tiles
      int columns = (int)Math.ceil(width / 128.0);
      int rows = (int)Math.ceil(height / 128.0);
      // For example, width 300 and height 200 give ceil(2.34)=3 columns and ceil(1.56)=2 rows, so
      // the list holds 6 empty tiles in row-major order.
      this.tiles = new ArrayList();

      for(int index = 0; index < columns * rows; ++index) {
         this.tiles.add(new ImageBuffer());
      }
   }

   public final void sendBuffer(ByteBuffer buffer) {
      ((Buffer)buffer).rewind();
      this.channel.send(new DataChannel.Buffer(buffer, true));
   }

   public final void sendHeader(FrameBuffer frameHeader) {
      if(this.open) {
         // 13 bytes: six shorts (12 bytes) plus one flag byte.
         ByteBuffer buffer = ByteBuffer.allocateDirect(13);
         buffer.putShort((short)7169);
         buffer.putShort((short)0);
         buffer.putShort(frameHeader.id);
         buffer.putShort(frameHeader.width);
         buffer.putShort(frameHeader.height);
         buffer.putShort(frameHeader.dpi);
         buffer.put(frameHeader.flags);
         this.sendBuffer(buffer);
      }
   }

   public final void submitTiles(List changedTiles, short frameId, int timestamp) {
      // Tiles submitted before started is set are discarded.
      if(!this.started) {
         return;
      }
      this.frameId = frameId;
      this.timestamp = timestamp;
      // The header is built once per stream, while localStream's id is still 0.
      if(this.localStream.id == 0) {
         short id = ++sequence;
         short width = this.canvasWidth;
         short height = this.canvasHeight;
         DisplayMetrics metrics = App.sActivity.getResources().getDisplayMetrics();
         // With useMeasuredDpi, the dpi is the mean of the measured x and y densities (400 and 420
         // give 410); otherwise densityDpi is used.
         int dpi = Utils.useMeasuredDpi ? (int)(metrics.xdpi + metrics.ydpi) / 2 : metrics.densityDpi;
         FrameBuffer frameHeader = this.localStream = new FrameBuffer(id, width, height, (short)dpi, (byte)0);
         // sizeDirty is cleared because the header already carries the current size.
         this.sizeDirty = false;
         this.sendHeader(frameHeader);
      }
      for(ImageBuffer tile : (List<ImageBuffer>)changedTiles) {
         int column = tile.left / 128;
         int row = tile.top / 128;
         int columns = (int)Math.ceil(this.canvasWidth / 128.0);
         // A tile at left 256 and top 128 on a 300-wide canvas maps to column 2, row 1, index
         // 1*3+2=5. Tile origins must fall inside the grid built by the last resize, or get
         // throws.
         ImageBuffer target = (ImageBuffer)this.tiles.get(row * columns + column);
         target.top = tile.top;
         target.left = tile.left;
         // Only the array reference is stored, so later writes to that array show up in what is
         // sent.
         target.data = tile.data;
      }
      this.tilesDirty = true;
      this.flush();
   }

   public final void flush() {
      // Sending needs both a pending change and readiness. readyForFrame is cleared whenever a
      // frame goes out, so the next frame waits until it is set true again.
      if(this.readyForFrame && this.tilesDirty) {
         if(this.sizeDirty) {
            FrameBuffer frameHeader = this.localStream;
            frameHeader.width = this.canvasWidth;
            frameHeader.height = this.canvasHeight;
            this.sizeDirty = false;
            // 12 bytes: six shorts, with sub-code 4.
            ByteBuffer sizeBuffer = ByteBuffer.allocateDirect(12);
            sizeBuffer.putShort((short)7169);
            sizeBuffer.putShort((short)4);
            sizeBuffer.putShort(frameHeader.id);
            sizeBuffer.putShort(frameHeader.width);
            sizeBuffer.putShort(frameHeader.height);
            sizeBuffer.putShort(frameHeader.dpi);
            this.sendBuffer(sizeBuffer);
         }

         // Only tiles that still hold data are counted, which means those changed since the last
         // flush, because sent tiles have their data cleared below.
         short tileCount = 0;
         for(Object item : this.tiles) {
            if(((ImageBuffer)item).data != null) {
               tileCount++;
            }
         }

         this.readyForFrame = false;
         // 14 bytes: four shorts, the int timestamp and the short tile count, with sub-code 2.
         ByteBuffer frameBuffer = ByteBuffer.allocateDirect(14);
         frameBuffer.putShort((short)7169);
         frameBuffer.putShort((short)2);
         frameBuffer.putShort(this.localStream.id);
         frameBuffer.putShort(this.frameId);
         frameBuffer.putInt(this.timestamp);
         frameBuffer.putShort(tileCount);
         this.sendBuffer(frameBuffer);

         for(Object item : this.tiles) {
            ImageBuffer tile = (ImageBuffer)item;
            byte[] data = tile.data;
            if(data != null) {
               ByteBuffer tileData = ByteBuffer.wrap(data);
               // Each tile message is a 16-byte head (six shorts and the int length) plus the tile
               // bytes, with sub-code 3; a 1000-byte tile makes a 1016-byte message.
               ByteBuffer tileBuffer = ByteBuffer.allocateDirect(tileData.capacity() + 16);
               tileBuffer.putShort((short)7169);
               tileBuffer.putShort((short)3);
               tileBuffer.putShort(this.localStream.id);
               tileBuffer.putShort(this.frameId);
               tileBuffer.putShort(tile.top);
               tileBuffer.putShort(tile.left);
               tileBuffer.putInt(tileData.capacity());
               ((Buffer)tileData).rewind();
               tileBuffer.put(tileData);
               this.sendBuffer(tileBuffer);
               // Clearing data marks the tile as sent, so it is neither counted nor sent again
               // until it is submitted anew.
               tile.data = null;
            }
         }

         this.tilesDirty = false;
      }
   }
}
