/*
 * Clears the renderer holder's remote stream header and reports the remote screen closed. Only if
 * viewedStreamId is non-zero does it clear viewedStreamId and send a six-byte message made of two fixed
 * shorts followed by streamId.
 */
package com.app.mobile;

import java.nio.ByteBuffer;

public final class DeviceInitTask implements Runnable
{
    public final MediaSession target;
    public final short streamId;

    public DeviceInitTask(final MediaSession target, final short streamId) {
        super();
        this.target = target;
        this.streamId = streamId;
    }

    @Override
    public void run() {
        this.target.rendererHolder.stream = new FrameBuffer();
        this.target.peer.notifyStreamRemoved();
        if (this.target.viewedStreamId != 0) {
            // Clearing viewedStreamId first means a second run sends nothing until viewedStreamId is set
            // again.
            this.target.viewedStreamId = 0;
            final ByteBuffer packet = ByteBuffer.allocateDirect(6);
            packet.putShort((short)7169);
            packet.putShort((short)4097);
            packet.putShort(this.streamId);
            this.target.sendBuffer(packet);
        }
    }
}
