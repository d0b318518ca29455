package com.app.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.nio.ByteBuffer;

import com.e1c.mobile.videocalls.CallEngineImpl;
import com.e1c.mobile.videocalls.CallMessage;
import com.e1c.mobile.videocalls.CallPeer;

/**
 * Handles one packet received over the "desktop" data channel (posted by DataChannelObserver). 7169 packets:
 * as viewer, 0 announces a remote screen stream, 1 removes it, 4 gives its size (the canvas is made anew),
 * 2 starts a frame and 3 carries a JPEG tile drawn at (left, top); a complete frame is shown and acknowledged
 * (7169/4098). As sharer, 4096 subscribes to our stream, 4097 unsubscribes, 4098 acknowledges a frame (the next
 * one may go). 7168/0 is the peer's hello. The same code is kind 2 of the R8-merged androidx.activity.p_2, which
 * stays out of the build (see README).
 */
public final class DesktopPacketTask implements Runnable {
    public final MediaSession session;
    public final ByteBuffer message;

    public DesktopPacketTask(MediaSession session, ByteBuffer message) {
        this.session = session;
        this.message = message;
    }

    @Override
    public void run() {
        MediaSession session = this.session;
        ByteBuffer message = this.message;
        TrustChainValidator screenCanvas = session.screenCanvas;
        CallPeer peer = session.peer;
        VideoRendererHolder rendererHolder = session.rendererHolder;
        short messageType = message.getShort();
        short command = message.getShort();
        if (messageType == 7169) {
            if (command == 0) {
                if (message.limit() - message.position() < 9) {
                    return;
                }
                short streamId = message.getShort();
                short width = message.getShort();
                short height = message.getShort();
                short dpi = message.getShort();
                byte flags = message.get();
                session.remoteStream = new FrameBuffer(streamId, width, height, dpi, flags);
                CallMessage msg = new CallMessage();
                msg.type = 25;
                msg.peerId = peer.peerId;
                msg.enabled = true;
                ((CallEngineImpl) peer.listener).enqueue(msg);
            } else if (command == 1) {
                if (message.limit() - message.position() < 2) {
                    return;
                }
                short streamId = message.getShort();
                if (session.remoteStream.id == streamId) {
                    rendererHolder.stream = new FrameBuffer();
                    peer.notifyStreamRemoved();
                    session.viewedStreamId = 0;
                    session.streamChanged = false;
                    CallMessage msg = new CallMessage();
                    msg.type = 25;
                    msg.peerId = peer.peerId;
                    msg.enabled = false;
                    ((CallEngineImpl) peer.listener).enqueue(msg);
                    session.remoteStream = new FrameBuffer();
                }
            } else if (command == 2) {
                if (message.limit() - message.position() < 10) {
                    return;
                }
                short streamId = message.getShort();
                short frame = message.getShort();
                message.getInt();
                short tileCount = message.getShort();
                short currentStreamId = session.viewedStreamId;
                if (streamId == currentStreamId) {
                    session.viewedFrameId = frame;
                    session.pendingTiles = tileCount;
                    if (tileCount == 0) {
                        acknowledge(currentStreamId, frame);
                        if (session.streamChanged) {
                            peer.notifyRemoteStream(rendererHolder);
                            session.streamChanged = false;
                        }
                    }
                }
            } else if (command == 3) {
                if (message.limit() - message.position() < 12) {
                    return;
                }
                short streamId = message.getShort();
                short frame = message.getShort();
                short top = message.getShort();
                short left = message.getShort();
                int length = message.getInt();
                if (session.viewedStreamId == streamId && session.viewedFrameId == frame
                        && message.limit() - message.position() == length) {
                    session.pendingTiles--;
                    if (screenCanvas.pathValidator != null) {
                        int remaining = message.remaining();
                        byte[] byteArray = new byte[remaining];
                        message.get(byteArray);
                        Bitmap tile = BitmapFactory.decodeByteArray(byteArray, 0, remaining);
                        if (tile != null) {
                            ((Canvas) screenCanvas.pathValidator).drawBitmap(tile, left, top,
                                    (Paint) screenCanvas.certificateFactory);
                        }
                    }
                    if (session.pendingTiles == 0) {
                        Bitmap bitmap = (Bitmap) screenCanvas.trustAnchors;
                        rendererHolder.frame = bitmap;
                        UIRTCScreenRendererView renderer = rendererHolder.renderer;
                        if (renderer != null) {
                            App.sActivity.runOnUiThread(new RendererBitmapTask(renderer, bitmap));
                        }
                        acknowledge(session.viewedStreamId, session.viewedFrameId);
                        if (session.streamChanged) {
                            peer.notifyRemoteStream(rendererHolder);
                            session.streamChanged = false;
                        }
                    }
                }
            } else if (command == 4) {
                if (message.limit() - message.position() < 8) {
                    return;
                }
                short streamId = message.getShort();
                short width = message.getShort();
                short height = message.getShort();
                short dpi = message.getShort();
                FrameBuffer remoteStream = session.remoteStream;
                if (remoteStream.id == streamId) {
                    remoteStream.width = width;
                    remoteStream.height = height;
                    remoteStream.dpi = dpi;
                    rendererHolder.stream = remoteStream;
                    screenCanvas.pathValidator = null;
                    screenCanvas.trustAnchors = null;
                    if (width > 0 && height > 0) {
                        Bitmap canvasBitmap;
                        try {
                            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            canvasBitmap = null;
                        } catch (IllegalArgumentException e) {
                            canvasBitmap = null;
                        }
                        if (canvasBitmap != null) {
                            screenCanvas.trustAnchors = canvasBitmap;
                            screenCanvas.pathValidator = new Canvas(canvasBitmap);
                        }
                    }
                    session.streamChanged = true;
                }
            } else if (command == 4096) {
                if (message.limit() - message.position() < 2) {
                    return;
                }
                short streamId = message.getShort();
                if (session.localStream.id == streamId && !session.subscribed) {
                    session.subscribed = true;
                    session.readyForFrame = true;
                    if (session.channel != null) {
                        BackgroundExecutors.secondaryExecutor.execute(new CloseTask(session, 3));
                    }
                }
            } else if (command == 4097) {
                if (message.limit() - message.position() < 2) {
                    return;
                }
                short streamId = message.getShort();
                if (session.localStream.id == streamId) {
                    session.subscribed = false;
                    session.readyForFrame = false;
                }
            } else if (command == 4098) {
                if (message.limit() - message.position() < 4) {
                    return;
                }
                short streamId = message.getShort();
                if (session.localStream.id == streamId) {
                    session.readyForFrame = session.subscribed;
                    BackgroundExecutors.secondaryExecutor.execute(new CloseTask(session, 2));
                }
            }
        } else if (messageType == 7168 && command == 0
                && message.limit() - message.position() >= 4 && (message.getInt() & 1) != 0) {
            session.open = true;
            FrameBuffer localStream = session.localStream;
            if (localStream.id != 0) {
                session.sendHeader(localStream);
            }
        }
    }

    // Tells the sharer that frame `frame` of stream `streamId` is shown (7169/4098), so it may send the next.
    private void acknowledge(short streamId, short frame) {
        ByteBuffer ackBuffer = ByteBuffer.allocateDirect(8);
        ackBuffer.putShort((short) 7169);
        ackBuffer.putShort((short) 4098);
        ackBuffer.putShort(streamId);
        ackBuffer.putShort(frame);
        session.sendBuffer(ackBuffer);
    }
}
