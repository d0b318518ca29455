/*
 * Stream that is always at its end: every read returns -1, and EMPTY is one shared instance.
 */
package app.io;

import java.io.InputStream;

public final class EmptyInputStream extends InputStream {
    public static final EmptyInputStream EMPTY = new EmptyInputStream();

    @Override
    public final int read() {
        return -1;
    }
}
