package com.app.mobile;

// Header of a shared-screen stream sent over the "desktop" data channel: stream id, canvas size in
// pixels, screen dpi and flags (command 7169/0).
public final class FrameBuffer {
    public short id;
    public short width;
    public short height;
    public short dpi;
    public byte flags;

    public FrameBuffer() {
    }

    public FrameBuffer(short id, short width, short height, short dpi, byte flags) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.flags = flags;
    }
}
