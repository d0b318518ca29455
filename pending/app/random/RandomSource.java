/*
 * Abstract base whose subclasses supply a Random through getRandom.
 */
package app.random;

import java.util.Random;

public abstract class RandomSource extends RandomHolder {
    public abstract Random getRandom();

    public RandomSource() {
        super(0);
    }
}
