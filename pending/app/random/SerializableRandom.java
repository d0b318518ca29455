/*
 * nextInt2 draws from the shared RANDOM source's Random with an exclusive bound of 2147418112.
 */
package app.random;

import java.io.Serializable;

public final class SerializableRandom extends RandomHolder implements Serializable {
    public final int nextInt2() {
        return RANDOM.getRandom().nextInt(2147418112);
    }

    public SerializableRandom() {
        super(0);
    }
}
