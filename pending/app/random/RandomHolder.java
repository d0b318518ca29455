/*
 * The static block creates the SerializableRandom and chooses the RANDOM implementation once, when
 * the class first loads.
 */
package app.random;

public abstract class RandomHolder {
    public static final RandomSource RANDOM;
    public static final SerializableRandom SERIALIZABLE_RANDOM;

    static {
        SerializableRandom serializableRandom = new SerializableRandom();
        SERIALIZABLE_RANDOM = serializableRandom;
        RandomSource randomSource;
        Integer sdkVersion = lc.a_2.a;
        // the version value decides which implementation is used
        if (sdkVersion != null && sdkVersion.intValue() < 34) {
            randomSource = new RandomProvider();
        } else {
            randomSource = new sc.a_2();
        }
        RANDOM = randomSource;
    }

    public RandomHolder() {
    }

    public RandomHolder(int marker) {
    }
}
