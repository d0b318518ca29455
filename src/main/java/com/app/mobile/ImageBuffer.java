package com.app.mobile;

public final class ImageBuffer {
    public short width;
    public short height;
    public byte[] data;
}
