package com.app.mobile;

public final class ActionModeRunnable implements Runnable {
	public final int mode;
	public final PositionTracker host;

	public ActionModeRunnable(PositionTracker tracker, int fragmentType) {
		mode = fragmentType;
		host = tracker;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				WindowLayoutController windowLayoutController = host.layoutController;
				windowLayoutController.suppressed = false;
				windowLayoutController.apply();
				return;
			}

			case 1:
			default: {
				WindowLayoutController windowLayoutController = host.layoutController;
				windowLayoutController.layoutChanged = false;
				windowLayoutController.apply();
			}
		}
	}
}
