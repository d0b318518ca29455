/*
 * Accumulates scroll deltas into a velocity per axis that halves each time a sample with a new
 * timestamp arrives and restarts when the direction flips.
 */
package com.app.mobile;

public final class FlingTracker {

    public long startTime;
    public long endTime;
    public boolean started;
    public int pendingIndex;
    public int pendingCount;
    public float velocityX;
    public float velocityY;
    public long lastTime;

    /**
     * Example: with velocityX 10, a sample at a new time with deltaX 4 gives 10/2 + 4 = 9; with
     * deltaX -3 instead, velocityX becomes -3 and startTime jumps to lastTime. Samples that share
     * a timestamp are added without halving.
     */
    public void addSample(final long time, final float deltaX, final float deltaY) {
        if (!this.started) {
            this.started = true;
            this.lastTime = time;
            this.endTime = time;
            this.startTime = time;
            this.velocityX = 0.0f;
            this.velocityY = 0.0f;
        } else if (time != this.lastTime) {
            // startTime follows the X axis and endTime the Y axis, and each moves halfway toward
            // lastTime.
            this.startTime = (this.startTime + this.lastTime) / 2L;
            this.velocityX /= 2.0f;
            this.endTime = (this.endTime + this.lastTime) / 2L;
            this.velocityY /= 2.0f;
        }
        // A change of direction restarts the accumulation
        if ((this.velocityX < 0.0f && deltaX > 0.0f) || (this.velocityX > 0.0f && deltaX < 0.0f)) {
            this.velocityX = deltaX;
            this.startTime = this.lastTime;
        } else {
            this.velocityX += deltaX;
        }
        if ((this.velocityY < 0.0f && deltaY > 0.0f) || (this.velocityY > 0.0f && deltaY < 0.0f)) {
            this.velocityY = deltaY;
            this.endTime = this.lastTime;
        } else {
            this.velocityY += deltaY;
        }
        this.lastTime = time;
    }
}
