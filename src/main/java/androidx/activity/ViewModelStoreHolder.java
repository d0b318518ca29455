/*
 * Mutable holder for a single ViewModelStore reference, null until assigned.
 */
package androidx.activity;

import androidx.lifecycle.ViewModelStore;

public final class ViewModelStoreHolder {
    public ViewModelStore viewModelStore;
}
