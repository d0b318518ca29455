/*
 * Copies an uncompressed block of fixed byte length from the compressed input to the caller. Every
 * byte is also recorded in the engine's 65536-byte history so later back-references can reach it.
 * Bytes still held in the bit reader are taken eight bits at a time. Once the bit reader is empty,
 * reads go straight to the engine's underlying InputStream, and the bytes are then mirrored into
 * history. consumed counts the bytes delivered and never passes length.
 */
package app.inflate;

import bits.BitReader;
import decoding.InflateState;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class StoredBlockDecoder extends InflateState {
    public long consumed;
    public final Deflate64Engine engine;
    public final long length;

    public StoredBlockDecoder(Deflate64Engine deflate64Engine, long j) {
        this.engine = deflate64Engine;
        this.length = j;
    }

    @Override
    public final int available() throws IOException {
        long remaining = this.length - this.consumed;
        BitReader bitReader = this.engine.bits;
        long bitCount = bitReader.bitCount;
        // Bytes of this block that can be had without blocking: buffered bits plus stream bytes,
        // clipped to what remains, e.g. 3 spare bits and 10 stream bytes give (80+3)/8 = 10.
        return (int) Math.min(remaining, (bitReader.input.available() * 8L + bitCount) / 8L);
    }

    @Override
    public final boolean isOpen() {
        return this.consumed < this.length;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        AnimationEndListener animationEndListener;
        int i4;
        Deflate64Engine deflate64Engine = this.engine;
        AnimationEndListener animationEndListener2 = deflate64Engine.window;
        if (i2 == 0) {
            return 0;
        }
        // Never reads past the block, e.g. 5 bytes left and a request of 100 give 5.
        int min = (int) Math.min(this.length - this.consumed, i2);
        int i5 = 0;
        while (i5 < min) {
            BitReader bitReader = deflate64Engine.bits;
            // Leftover bits are drained first, one byte per pass, so no byte is taken from the
            // stream ahead of bytes already buffered.
            if (bitReader.bitCount > 0) {
                byte readBits = (byte) Deflate64Engine.readBits(bitReader, 8);
                int i6 = i + i5;
                Object obj = animationEndListener2.target;
                int i7 = animationEndListener2.pendingOffset;
                byte[] bArr2 = (byte[]) obj;
                bArr2[i7] = readBits;
                int i8 = (i7 + 1) & 65535;
                if (!animationEndListener2.cancelled && i8 < i7) {
                    animationEndListener2.cancelled = true;
                }
                animationEndListener2.pendingOffset = i8;
                bArr[i6] = readBits;
                i4 = 1;
                animationEndListener = animationEndListener2;
            } else {
                // With the bit reader empty, read as many bytes as are still needed straight into
                // the caller's array; the stream may return fewer.
                InputStream inputStream = deflate64Engine.input;
                int i9 = i + i5;
                animationEndListener = animationEndListener2;
                int read = inputStream.read(bArr, i9, min - i5);
                if (read == -1) {
                    // End of stream before the block's length is reached means the input was cut
                    // short.
                    throw new EOFException("Truncated Deflate64 Stream");
                }
                int i10 = i9;
                // Mirror the bytes just read into history with the same wrap-around at 65536 the
                // decoders use.
                while (i10 < i9 + read) {
                    byte b = bArr[i10];
                    Object obj2 = animationEndListener.target;
                    int i11 = animationEndListener.pendingOffset;
                    byte[] bArr3 = (byte[]) obj2;
                    bArr3[i11] = b;
                    int i12 = (i11 + 1) & 65535;
                    if (!animationEndListener.cancelled && i12 < i11) {
                        animationEndListener.cancelled = true;
                    }
                    animationEndListener.pendingOffset = i12;
                    i10++;
                }
                i4 = read;
            }
            // Advance by what this pass produced: 1 for a bit-reader byte, otherwise the stream's
            // count.
            this.consumed += i4;
            i5 += i4;
            animationEndListener2 = animationEndListener;
        }
        // The loop ends only once min bytes have been delivered, so the clipped count is returned
        // or an exception is thrown.
        return min;
    }

    @Override
    public final int chunkSize() {
        // 2 while bytes of the block remain, 1 once it has been fully copied.
        return this.consumed < this.length ? 2 : 1;
    }
}
