/*
 * Tag-dispatched state saver in which a selects the type of owner that b holds, and saveState
 * builds that owner's Bundle. Tag 0 writes the activity result registry. Tag 1 drains a fragment
 * host and moves it to stopped. Tag 2 and the default tag delegate to the owner's own saver.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.t0_2;

import result.ResultRegistry;

import savedstate.SavedStateSaver;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class f_2 implements SavedStateSaver {
    public final int a;
    public final Object b;

    public f_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override // savedstate.SavedStateSaver
    public final Bundle saveState() {
        switch (this.a) {
            case 0:
                q_2 owner = (q_2) this.b;
                Bundle bundle = new Bundle();
                ResultRegistry resultRegistry = owner.i;
                resultRegistry.getClass();
                LinkedHashMap linkedHashMap = resultRegistry.keyToRequestCode;
                // Request codes and keys come from the same LinkedHashMap's values and keySet, so
                // both lists share insertion order and index i pairs a key with its code.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList(linkedHashMap.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList(linkedHashMap.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList(resultRegistry.launchedKeys));
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", new Bundle(resultRegistry.pendingResults));
                return bundle;
            case 1:
                androidx.fragment.app.d0_2 host = (androidx.fragment.app.d0_2) this.b;
                // The loop has no body: s runs on host.r() on each pass until it returns false,
                // and only then is ON_STOP dispatched below.
                while (androidx.fragment.app.d0_2.s(host.r())) {
                }
                host.u.e(androidx.lifecycle.m_2.ON_STOP);
                return new Bundle();
            case 2:
                return ((t0_2) this.b).R();
            default:
                return androidx.lifecycle.j0_2.a((androidx.lifecycle.j0_2) this.b);
        }
    }
}
