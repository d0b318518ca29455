/*
 * Clears the renderer holder's remote stream header and reports the remote screen closed. Only if
 * deviceWidth is non-zero does it clear deviceWidth and send a six-byte message made of two fixed
 * shorts followed by command.
 */
package com.app.mobile;

import java.nio.ByteBuffer;

public final class DeviceInitTask implements Runnable
{
    public final MediaSession target;
    public final short command;

    public DeviceInitTask(final MediaSession target, final short command) {
        super();
        this.target = target;
        this.command = command;
    }

    @Override
    public void run() {
        this.target.queue.sink = new FrameBuffer();
        this.target.peer.notifyStreamRemoved();
        if (this.target.deviceWidth != 0) {
            // Clearing deviceWidth first means a second run sends nothing until deviceWidth is set
            // again.
            this.target.deviceWidth = 0;
            final ByteBuffer allocateDirect = ByteBuffer.allocateDirect(6);
            allocateDirect.putShort((short)7169);
            allocateDirect.putShort((short)4097);
            allocateDirect.putShort(this.command);
            this.target.sendBuffer(allocateDirect);
        }
    }
}
