package sync;

/** Wait/notify latch: one thread waits while {@link #waiting} is set, another releases it. */
public class DeviceState {
    public boolean waiting;

    public DeviceState(int state) {
        waiting = state != 0;
    }

    public synchronized void waitForRelease() throws InterruptedException {
        while (waiting) {
            wait();
        }
    }

    public synchronized void release() {
        waiting = false;
        notifyAll();
    }
}
