/*
 * Holds three shared helper objects created once when the class is first loaded, and a check that
 * rejects counts or sizes that are not strictly positive.
 */
package app.async;

import androidx.emoji2.text.p_2;

import app.integration.MultiServiceAdapter;

import lambdas.IndexedLambda;

public abstract class Preconditions {
    public static final p_2 initializer = new p_2(1);
    public static final MultiServiceAdapter executor = new MultiServiceAdapter(17);
    public static final IndexedLambda scheduler = new IndexedLambda(18);

    /**
     * Zero counts as invalid: checkPositive(0, "bufferSize") throws with the message "bufferSize >
     * 0 required but it was 0".
     */
    public static void checkPositive(int value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
    }
}
