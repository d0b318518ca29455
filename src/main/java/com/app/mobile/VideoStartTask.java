package com.app.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.ByteBuffer;

public final class VideoStartTask implements Runnable {
	public final MediaSession session;

	public final FrameBuffer frameInfo;
	public final short streamId;

	public VideoStartTask(MediaSession mediaSession, FrameBuffer frameBuffer, short streamId) {
		session = mediaSession;
		frameInfo = frameBuffer;
		this.streamId = streamId;
	}

	@Override
	public final void run() {
		MediaSession session = this.session;

		if (session.remoteStream.id == 0)
			return;

		session.viewedStreamId = frameInfo.id;
		VideoRendererHolder rendererHolder = session.rendererHolder;
		rendererHolder.stream = frameInfo;
		short width = frameInfo.width;
		short height = frameInfo.height;
		TrustChainValidator screenCanvas = session.screenCanvas;
		screenCanvas.pathValidator = null;
		screenCanvas.trustAnchors = null;

		if (width > 0 && height > 0) {
			screenCanvas.trustAnchors = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			screenCanvas.pathValidator = new Canvas((Bitmap) screenCanvas.trustAnchors);
		}

		session.streamChanged = true;
		ByteBuffer buffer = ByteBuffer.allocateDirect(6);
		buffer.putShort((short) 7169);
		buffer.putShort((short) 4096);
		buffer.putShort(streamId);
		session.sendBuffer(buffer);
	}
}
