/*
 * Writes a string or a boolean, each returning a PrimitiveWriter so calls can be chained.
 */
package app.codec;

import java.io.IOException;

public interface PrimitiveWriter {

    PrimitiveWriter writeString(String value) throws IOException;

    PrimitiveWriter writeBoolean(boolean value) throws IOException;

}
