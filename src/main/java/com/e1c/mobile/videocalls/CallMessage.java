/*
 * Mutable message passed through CallEngineImpl.enqueue, where type selects which of the other
 * fields are meaningful.
 */
package com.e1c.mobile.videocalls;

public final class CallMessage {
    public int peerId = 0;
    public int type;
    public int sdpMLineIndex = 0;
    public long videoTrack = 0;
    public String sdpMid;
    public String sdp;
    public int captureDevice = 1;
    /**
     * Status fields default to 1 here; the engine overwrites them with 2 or 5 for stream-added
     * messages.
     */
    public int micStatus = 1;
    public int webcamStatus = 1;
    public StreamState mediaState = new StreamState();
    public final ScreenSize size = new ScreenSize();
    public int dpi = 0;
    public boolean videoMuted = false;
    public boolean audioMuted = false;
    public boolean enabled = false;
}
