/*
 * Lifecycle observer that acts only on ON_CREATE. It hands the activity's platform back dispatcher
 * to m0_2 and has it re-apply its current state g; all other events are ignored.
 */
package androidx.activity;

import android.window.OnBackInvokedDispatcher;

public final class h_2 implements androidx.lifecycle.r_2 {
    public final m0_2 a;
    public final q_2 b;

    public h_2(m0_2 dispatcher, q_2 activity) {
        this.a = dispatcher;
        this.b = activity;
    }

    @Override // androidx.lifecycle.r_2
    public final void a(androidx.lifecycle.t_2 owner, androidx.lifecycle.m_2 event) {
        if (event == androidx.lifecycle.m_2.ON_CREATE) {
            OnBackInvokedDispatcher onBackInvokedDispatcher = i.a(this.b);
            m0_2 backPressDispatcher = this.a;
            backPressDispatcher.e = onBackInvokedDispatcher;
            backPressDispatcher.d(backPressDispatcher.g);
        }
    }
}
