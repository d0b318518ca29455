/*
 * Immutable pair of ints a and b, set once by the constructor.
 */
package androidx.activity;

import kotlin.jvm.functions.Function1;

public final class p0_2 {
    public final int a;

    public p0_2(int a, int b, Function1 oneArgFunction) {
        this.a = a;
        this.b = b;
    }

    public final int b;
}
