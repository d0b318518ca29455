package com.app.mobile;

public final class ZplReadThread extends Thread {
	public final PrinterDriverZPL driver;
	public final int responseLength = 80;
	public final int timeoutLoops = 1000;

	public ZplReadThread(PrinterDriverZPL printerDriverZPL) {
		driver = printerDriverZPL;
	}

	@Override
	public final void run() {
		byte[] statusBuffer = new byte[responseLength];

		try {
			int waitCount = 0;
			// poll for response with timeout
			while (driver.inputStream.available() == 0 && waitCount < timeoutLoops) {
				waitCount++;
				Thread.sleep(10L);
			}

			if (driver.inputStream.available() != 0) {
				int index = 0;

				while (true) {
					byte[] buffer = new byte[1];
					if (driver.inputStream.read(buffer, 0, 1) != 1) {
						break;
					}
					int idx = index + 1;
					statusBuffer[index] = buffer[0];

					if (idx == responseLength) {
						// received full response
						driver.statusBytes = (byte[]) statusBuffer.clone();
						break;
					}

					index = idx;
				}
			}

			synchronized (PrinterDriverZPL.lock) {
				PrinterDriverZPL.lock.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();

			synchronized (PrinterDriverZPL.lock) {
				PrinterDriverZPL.lock.notify();
			}
		}
	}
}
