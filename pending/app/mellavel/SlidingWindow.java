/*
 * Keeps a fixed-size byte buffer of earlier output and appends back-reference copies to it at
 * writePos. copyMatch stops at limit, leaves the rest in pendingCopy, and raises filled to the new
 * write position.
 */
package app.mellavel;

import codec.ArrayAllocator;
import codec.CorruptDataException;

public final class SlidingWindow {

    public final int windowSize;
    public final byte[] buffer;

    public int inputPos = 0x00;
    public int writePos = 0x00;
    public int filled   = 0x00;
    public int limit    = 0x00;
    public int pendingCopy = 0x00;
    public int lastDistance = 0x00;

    public SlidingWindow(int windowSize, ArrayAllocator allocator) {
        this.windowSize = windowSize;
        buffer = allocator.allocate(windowSize);
    }

    // Copies up to count bytes starting offset + 1 bytes behind the write position,
    // wrapping to the end of the buffer when the source lies before index 0.
    public final void copyMatch(int offset, int count) throws CorruptDataException {
        if (offset < 0 || offset >= filled) throw new CorruptDataException();

        // With limit 100, writePos 95 and count 10, five bytes are copied and pendingCopy becomes
        // 5.
        int n = Math.min(limit - writePos, count);
        pendingCopy = count - n;
        lastDistance = offset;

        byte[] buf = buffer;
        int matchPos = writePos - offset - 1;

        if (matchPos < 0) {
            int src = matchPos + windowSize;
            int c = Math.min(windowSize - src, n);
            System.arraycopy(buf, src, buf, writePos, c);
            writePos += c;
            if ((n -= c) == 0) return;
            matchPos = 0;
        }

        for (;;) {
            // matchPos stays put while writePos advances, so each pass copies everything from
            // matchPos and the chunk doubles; offset 0 repeats one byte in passes of 1, 2 and 4
            // bytes.
            int c = Math.min(n, writePos - matchPos);
            System.arraycopy(buf, matchPos, buf, writePos, c);
            writePos += c;
            if ((n -= c) <= 0) break;
        }

        if (writePos > filled) filled = writePos;
    }
}
