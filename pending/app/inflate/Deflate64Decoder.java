/*
 * Decodes one Huffman-style Deflate64 block into caller buffers through the literal/length and
 * distance tables built by Deflate64Engine.buildWindow. Each read first drains bytes left in
 * buffer by an earlier back-reference. It then decodes symbols from the engine's bit reader.
 * Literals go both to the output and to the engine's 65536-byte history, symbol 256 ends the
 * block, and larger symbols give a length and distance that are copied out of the history into
 * buffer and then drained. readPos and limit carry leftover copy bytes from one call to the next.
 */
package app.inflate;

import bits.BitReader;
import bits.RangeCoder;
import decoding.InflateState;
import java.io.IOException;
import strings.StringHelper;

public final class Deflate64Decoder extends InflateState {
    public boolean finished;
    public final Deflate64Window literalLengthTree;
    public final Deflate64Engine engine;
    public byte[] buffer;
    public int readPos;
    public int limit;
    public final int estimate;
    public final Deflate64Window distanceTree;

    public Deflate64Decoder(Deflate64Engine deflate64Engine, int i, int[] iArr, int[] iArr2) {
        this.engine = deflate64Engine;
        // Starts as RangeCoder.EMPTY and is swapped for a larger array whenever a copy length
        // exceeds its size; it never shrinks.
        this.buffer = RangeCoder.EMPTY;
        this.estimate = i;
        this.literalLengthTree = Deflate64Engine.buildWindow(iArr);
        this.distanceTree = Deflate64Engine.buildWindow(iArr2);
    }

    @Override
    public final int available() {
        // Counts only bytes already decoded into buffer and not yet handed out; nothing is decoded
        // to answer.
        return this.limit - this.readPos;
    }

    @Override
    public final boolean isOpen() {
        return !this.finished;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        if (i2 == 0) {
            return 0;
        }
        // After the end-of-block symbol, every non-empty read returns -1.
        if (this.finished) {
            return -1;
        }
        // Serve leftover copy bytes first; i3 counts the bytes written to the caller so far.
        int i6 = this.limit - this.readPos;
        int i3;
        if (i6 > 0) {
            i3 = Math.min(i2, i6);
            System.arraycopy(this.buffer, this.readPos, bArr, i, i3);
            this.readPos += i3;
        } else {
            i3 = 0;
        }
        int i4;
        // Decode until the request is full; a copy may produce more than still fits, and the rest
        // stays in buffer for the next call.
        for (; i3 < i2; i3 = i4) {
            Deflate64Engine deflate64Engine = this.engine;
            BitReader bitReader = deflate64Engine.bits;
            AnimationEndListener history = deflate64Engine.window;
            byte[] bArr2 = (byte[]) history.target;
            int decodeSymbol = Deflate64Engine.decodeSymbol(bitReader, this.literalLengthTree);
            if (decodeSymbol < 256) {
                i4 = i3 + 1;
                int i8 = i3 + i;
                byte b = (byte) decodeSymbol;
                int pos = history.pendingOffset;
                bArr2[pos] = b;
                // The history index wraps at 65536; wrapping past the end sets cancelled, which
                // later tells the distance check that the whole array holds written data.
                int nextPos = pos + 1 & 0xffff;
                if (!history.cancelled && nextPos < pos) {
                    history.cancelled = true;
                }
                history.pendingOffset = nextPos;
                bArr[i8] = b;
            } else {
                // Symbol 256 ends the block: the bytes gathered so far are returned, possibly 0,
                // and the next read gives -1.
                if (decodeSymbol <= 256) {
                    this.finished = true;
                    return i3;
                }
                // LENGTH_BASE entries hold a base above the low 5 bits and an extra-bit count in
                // them, e.g. 100 means base 3 and 4 extra bits; RangeCoder.combine joins the base
                // with the bits read.
                short s = Deflate64Engine.LENGTH_BASE[decodeSymbol - 257];
                int combine = RangeCoder.combine(s >>> 5, Deflate64Engine.readBits(deflate64Engine.bits, s & 31));
                int decodeSymbol2 = Deflate64Engine.decodeSymbol(deflate64Engine.bits, this.distanceTree);
                // DISTANCE_BASE entries split the same way but with a 4-bit extra count, e.g. 35
                // means base 2 and 3 extra bits.
                int distanceCode = Deflate64Engine.DISTANCE_BASE[decodeSymbol2];
                int combine2 = RangeCoder.combine(distanceCode >>> 4, Deflate64Engine.readBits(deflate64Engine.bits, distanceCode & 15));
                // The whole copy is built in buffer before any of it is handed out, so buffer must
                // hold the full length.
                if (this.buffer.length < combine) {
                    this.buffer = new byte[combine];
                }
                this.limit = combine;
                this.readPos = 0;
                byte[] bArr3 = this.buffer;
                // A distance longer than the history array is rejected.
                if (combine2 > bArr2.length) {
                    throw new IllegalStateException(StringHelper.concat(combine2, "Illegal distance parameter: "));
                }
                int i9 = history.pendingOffset;
                // Start of the copy source, wrapped into the history, e.g. write position 10 and
                // distance 20 give 65526.
                int i10 = i9 - combine2 & 0xffff;
                // Before the history has wrapped, a source at or past the write position would
                // point at bytes never written (distance 0 included), so it is rejected.
                if (!history.cancelled && i10 >= i9) {
                    throw new IllegalStateException(StringHelper.concat(combine2, "Attempt to read beyond memory: dist="));
                }
                int i11 = 0;
                // Copies one byte at a time, so when the distance is shorter than the length,
                // freshly written bytes are read again and the pattern repeats.
                while (i11 < combine) {
                    byte b2 = bArr2[i10];
                    int pos = history.pendingOffset;
                    bArr2[pos] = b2;
                    int nextPos = pos + 1 & 0xffff;
                    if (!history.cancelled && nextPos < pos) {
                        history.cancelled = true;
                    }
                    history.pendingOffset = nextPos;
                    bArr3[i11] = b2;
                    i11++;
                    int nextSource = i10 + 1 & 0xffff;
                    if (!history.cancelled && nextSource < i10) {
                        history.cancelled = true;
                    }
                    i10 = nextSource;
                }
                // Hand out as much of the new copy as the request still has room for; the
                // remainder waits in buffer.
                int i12 = i + i3;
                int i13 = i2 - i3;
                int i14 = this.limit - this.readPos;
                int min2;
                if (i14 > 0) {
                    min2 = Math.min(i13, i14);
                    System.arraycopy(this.buffer, this.readPos, bArr, i12, min2);
                    this.readPos += min2;
                } else {
                    min2 = 0;
                }
                i4 = min2 + i3;
            }
        }
        return i3;
    }

    @Override
    public final int chunkSize() {
        // Reports 1 once the block has ended, otherwise the estimate given at construction.
        if (this.finished) {
            return 1;
        }
        return this.estimate;
    }
}
