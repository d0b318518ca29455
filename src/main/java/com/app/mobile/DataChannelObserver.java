package com.app.mobile;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

public final class DataChannelObserver implements DataChannel.Observer {
	public final DataChannel channel;

	public final MediaSession owner;

	public DataChannelObserver(MediaSession mediaSession, DataChannel dataChannel) {
		owner = mediaSession;
		channel = dataChannel;
	}

	@Override
	public final void onBufferedAmountChange(long previousAmount) {
	}

	@Override
	public final void onMessage(DataChannel.Buffer buffer) {
		ByteBuffer byteBuffer = buffer.data;

		if (byteBuffer.limit() < 4)
			return;

		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		ByteBuffer message = ByteBuffer.wrap(bytes);
		BackgroundExecutors.primaryExecutor.execute(new DesktopPacketTask(owner, message));
	}

	@Override
	public final void onStateChange() {
		if (channel.state() == DataChannel.State.OPEN) {
			ByteBuffer buff = ByteBuffer.allocateDirect(8);
			buff.putShort((short) 7168);
			buff.putShort((short) 0);
			buff.putInt(1);
			owner.sendBuffer(buff);
		} else {
			owner.channel.state();
		}
	}
}
