/*
 * Platform back callback that routes onBackInvoked by tag a. Tag 0 invokes an h0_2, tag 1 calls
 * handleBackInvoked on a ComponentCallbackTarget, and any other tag runs b as a Runnable. A tag
 * paired with an object of the wrong type fails with ClassCastException.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;

import delegate.ComponentCallbackTarget;

public final class i0_2 implements OnBackInvokedCallback {
    public final int a;
    public final Object b;

    public i0_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override // android.window.OnBackInvokedCallback
    public final void onBackInvoked() {
        switch (this.a) {
            case 0:
                ((h0_2) this.b).invoke();
                break;
            case 1:
                ((ComponentCallbackTarget) this.b).handleBackInvoked();
                break;
            default:
                ((Runnable) this.b).run();
                break;
        }
    }
}
