package com.app.mobile;

import android.graphics.Bitmap;

public final class CloseTask implements Runnable {

	public final int operation;

	public final MediaSession target;

	public CloseTask(MediaSession mediaSession, int op) {
		operation = op;
		target = mediaSession;
	}

	@Override
	public final void run() {
		switch (operation) {
			case 0: {
				MediaSession session = target;
				VideoFrameDispatcher dispatcher = (VideoFrameDispatcher) session.listener;
	
				if (dispatcher.sinks.contains(session)) {
					return;
				}
	
				// add this session to the active sinks list
				dispatcher.sinks.add(session);
	
				if (dispatcher.capturing) {
					session.started = true;
	
					Bitmap frame = dispatcher.lastFrame;
	
					if (frame != null) {
						short width = (short) frame.getWidth();
						short height = (short) dispatcher.lastFrame.getHeight();
						session.resize(width, height);
						session.submitTiles(dispatcher.tiles, dispatcher.frameId, dispatcher.timestamp);
					}
				}
				return;
			}
	
			case 1: {
				MediaSession session = target;
				// remove this session from the active sinks list
				((VideoFrameDispatcher) session.listener).sinks.remove(session);
				return;
			}
	
			case 2: {
				target.flush();
				return;
			}

			case 3:
			default: {
				MediaSession session = target;
				VideoFrameDispatcher dispatcher = (VideoFrameDispatcher) session.listener;
	
				if (!dispatcher.sinks.contains(session)) {
					return;
				}

				if (!dispatcher.capturing) {
					return;
				}

				Bitmap frame = dispatcher.lastFrame;

				if (frame != null) {
					short width = (short) frame.getWidth();
					short height = (short) dispatcher.lastFrame.getHeight();
					session.resize(width, height);
					session.submitTiles(dispatcher.tiles, dispatcher.frameId, dispatcher.timestamp);
				}
			}
		}
	}
}
