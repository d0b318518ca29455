// Stand-in for Huawei's com.huawei.hmf.tasks.Task (not served by any registry), the result type of
// HMS calls: only the members the app calls.
package com.huawei.hmf.tasks;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);
}
