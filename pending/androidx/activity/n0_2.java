/*
 * Lifecycle owner that also exposes its m0_2 dispatcher through c.
 */
package androidx.activity;

public interface n0_2 extends androidx.lifecycle.t_2 {
    m0_2 c();
}
