/*
 * Exposes a Deflate64 decompressor as an InputStream. Reads go to a Deflate64Engine, which pulls
 * compressed bytes from the wrapped stream. Once the engine reports end of data, or the stream is
 * closed, the engine field is set to null, and from then on non-empty reads return -1 and
 * available returns 0. close also closes the wrapped stream and drops it, so a second close does
 * nothing.
 */
package app.inflate;

import io.base.BufferedInput;
import java.io.IOException;
import java.io.InputStream;
import strings.StringHelper;
import support.ThreadLocalHolder;

public final class Deflate64InputStream extends BufferedInput {
    public Deflate64Engine engine;
    public InputStream input;
    /**
     * One-byte scratch array that lets read() reuse the array read path.
     */
    public final byte[] singleByte = new byte[1];

    public Deflate64InputStream(InputStream inputStream) {
        this.engine = new Deflate64Engine(inputStream);
        this.input = inputStream;
    }

    @Override
    public final int available() throws IOException {
        Deflate64Engine engine = this.engine;
        if (engine != null) {
            return engine.state.available();
        }
        return 0;
    }

    @Override
    public final void close() throws IOException {
        // An IOException from closing the engine is ignored; the finally block closes the wrapped
        // stream even if anything else throws.
        try {
            Deflate64Engine engine = this.engine;
            ThreadLocal local = ThreadLocalHolder.LOCAL;
            if (engine != null) {
                try {
                    // keeps the IOException handler valid whatever close() declares
                    if (false) {
                        throw (IOException) null;
                    }
                    engine.close();
                } catch (IOException unused) {
                }
            }
            this.engine = null;
        } finally {
            InputStream inputStream = this.input;
            if (inputStream != null) {
                inputStream.close();
                this.input = null;
            }
        }
    }

    @Override
    public final int read() throws IOException {
        int read;
        // A zero count is retried until a byte or end of stream arrives; any count other than -1,
        // 0 or 1 is rejected.
        while (true) {
            byte[] bArr = this.singleByte;
            read = read(bArr);
            if (read != -1) {
                if (read == 0) {
                    continue;
                } else if (read == 1) {
                    // Masking with 255 maps the signed byte into 0..255, e.g. byte -1 becomes 255,
                    // so data is never mistaken for end of stream.
                    return bArr[0] & 255;
                } else {
                    throw new IllegalStateException(StringHelper.concat(read, "Invalid return value from read: "));
                }
            } else {
                return -1;
            }
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        // A zero-length request returns 0 without touching the engine, even after end of stream.
        if (i2 == 0) {
            return 0;
        }
        Deflate64Engine engine = this.engine;
        if (engine != null) {
            int read;
            // Runtime errors raised while decoding malformed input reach the caller as IOException
            // carrying the original cause.
            try {
                read = engine.read(i, i2, bArr);
            } catch (RuntimeException e) {
                throw new IOException("Invalid Deflate64 input", e);
            }
            Deflate64Engine deflate64Engine = this.engine;
            synchronized (deflate64Engine.bits.input) {
            }
            // On end of data the engine is closed and dropped at once, without waiting for the
            // caller's close.
            if (read == -1) {
                Deflate64Engine engine2 = this.engine;
                ThreadLocal local = ThreadLocalHolder.LOCAL;
                if (engine2 != null) {
                    try {
                        // keeps the IOException handler valid whatever close() declares
                        if (false) {
                            throw (IOException) null;
                        }
                        engine2.close();
                    } catch (IOException unused) {
                    }
                }
                this.engine = null;
            }
            return read;
        }
        // A finished or closed stream reports end of data.
        return -1;
    }
}
