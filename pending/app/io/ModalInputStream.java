/*
 * Wraps another input stream and forwards reads, skips, available, mark and reset to it, with a
 * mode fixed at construction deciding how close and skip behave. Each read reports its outcome to
 * onBytesRead, which in mode 1 passes it to the synchronized trackRead. wrap builds a mode 0
 * stream, whose close detaches the wrapped stream instead of closing it.
 */
package app.io;

import context.ThreadLocals;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ModalInputStream extends FilterInputStream {

    public ModalInputStream(InputStream in, int mode) {
        super(in);
        this.mode = mode;
    }

    private static final int MODE_EMPTY      = 0;
    private static final int MODE_TRACKMARKS = 1;

    public final int mode;


    public static ModalInputStream wrap(InputStream in) {
        return new ModalInputStream(in, MODE_EMPTY);
    }


    @Override
    public final int read() throws IOException {
        final int r = in.read();
        // Reports 1 for a byte and -1 at end of stream, matching the count-or-minus-one results
        // that the array reads pass on.
        onBytesRead(r != -1 ? 1 : -1);
        return r;
    }

    @Override
    public final int read(byte[] b) throws IOException {
        // Reads the shared thread-local holder; the value itself is not used.
        ThreadLocal<?> local = ThreadLocals.current;
        final int r = in.read(b);
        onBytesRead(r);
        return r;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        final int r = in.read(b, off, len);
        onBytesRead(r);
        return r;
    }


    @Override
    public void close() throws IOException {
        switch (mode) {
            // Mode 0 leaves the wrapped stream open and swaps in the shared empty stream, so later
            // reads return -1; every other mode closes the wrapped stream.
            case MODE_EMPTY:      in = EmptyInputStream.EMPTY; break;

            default:              closeWrapped(); break;
        }
    }

    @Override
    public long skip(long len) throws IOException {
        return switch(mode) {
            // Mode 1 skips while holding this object's lock, the same lock trackRead takes; other
            // modes skip without locking.
            case MODE_TRACKMARKS: yield skipInternal(len);

            default:              yield skipRaw(len);
        };
    }


    @Override
    public final int available() throws IOException {
        return super.available();
    }

    @Override
    public final boolean markSupported() {
        return in.markSupported();
    }

    @Override
    public final synchronized void mark(int readlimit) {
        in.mark(readlimit);
    }

    @Override
    public final synchronized void reset() {
        // reset declares no checked exception, so an IOException from the wrapped stream is
        // rethrown unchecked through sneakyThrow.
        try { in.reset(); } catch (IOException e) { throw sneakyThrow(e); }
    }


    public final void closeWrapped() throws IOException {
        Closeable wrapped = in;
        // Reads the shared thread-local holder; the value itself is not used.
        ThreadLocal<?> local = ThreadLocals.current;
        // Closes whatever in holds at call time, and does nothing when it is null.
        if (wrapped != null) {
            wrapped.close();
        }
    }

    public void onBytesRead(int r) {
        switch(mode) {
            case MODE_TRACKMARKS: trackRead(r); break;
        }
    }

    private final synchronized long skipInternal(long len) throws IOException {
        return in.skip(len);
    }

    public final void onMark(int l) {}

    private final synchronized void trackRead(int r) {}

    public final long skipRaw(long len) throws IOException {
        return in.skip(len);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
