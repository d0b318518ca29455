/*
 * Lifecycle owner that also exposes its OnBackPressedDispatcher through c.
 */
package androidx.activity;

import androidx.lifecycle.LifecycleOwner;

public interface n0_2 extends LifecycleOwner {
    OnBackPressedDispatcher c();
}
