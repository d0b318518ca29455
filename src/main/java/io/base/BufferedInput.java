/*
 * Abstract InputStream subclass adding no members; concrete subclasses must still implement
 * read().
 */
package io.base;

import java.io.InputStream;

public abstract class BufferedInput extends InputStream {
}
