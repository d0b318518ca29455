/*
 * Byte data paired with short top and left offsets.
 */
package com.app.mobile;

public final class ImageBuffer {
    public short top;
    public short left;
    public byte[] data;
}
