/*
 * Mutable holder for a single u0_2 reference, null until assigned.
 */
package androidx.activity;

import androidx.lifecycle.u0_2;

public final class j_2 {
    public u0_2 a;
}
