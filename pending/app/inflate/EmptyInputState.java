/*
 * A decoding state with nothing to give. It reports no bytes available and not open, returns 0 for
 * empty reads and throws for any real read.
 */
package app.inflate;

import decoding.InflateState;

public final class EmptyInputState extends InflateState {
    @Override
    public final int available() {
        return 0;
    }

    @Override
    public final boolean isOpen() {
        return false;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) {
        if (i2 == 0) {
            return 0;
        }
        throw new IllegalStateException("Cannot read in this state");
    }

    @Override
    public final int chunkSize() {
        // Same chunk size the other states report once they are done.
        return 1;
    }
}
