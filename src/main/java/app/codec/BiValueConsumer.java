/*
 * Two-argument consumer whose accept may fail with an IOException.
 */
package app.codec;

import java.io.IOException;

public interface BiValueConsumer {
	void accept(Object aValue, Object bValue) throws IOException;
}
