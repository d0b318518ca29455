/*
 * Per-stream level and stall flag; level starts at 1 and stalled false.
 */
package com.e1c.mobile.videocalls;

public final class StreamState {
    public int level = 1;
    public boolean stalled = false;
}
