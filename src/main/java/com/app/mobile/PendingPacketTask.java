package com.app.mobile;

import java.nio.ByteBuffer;

public final class PendingPacketTask implements Runnable {
    public final int mode;

    public final VideoFrameDispatcher owner;

    public PendingPacketTask(VideoFrameDispatcher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                for (ConnectionItem item : owner.sinks) {
                    ((MediaSession) item).started = true;
                }
                break;
            default:
                for (ConnectionItem item : owner.sinks) {
                    MediaSession sink = (MediaSession) item;
                    sink.started = false;
                    short streamId = sink.localStream.id;
                    if (streamId != 0) {
                        // Stop packet: command, payload length in shorts, stream id
                        final ByteBuffer packet = ByteBuffer.allocateDirect(6);
                        packet.putShort((short) 7169);
                        packet.putShort((short) 1);
                        packet.putShort(streamId);
                        sink.sendBuffer(packet);
                        sink.subscribed = false;
                        sink.readyForFrame = false;
                        sink.localStream = new FrameBuffer();
                    }
                }
                break;
        }
    }
}
