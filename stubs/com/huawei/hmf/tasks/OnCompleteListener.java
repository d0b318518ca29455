// Stand-in for Huawei's com.huawei.hmf.tasks.OnCompleteListener (not served by any registry):
// only the member the app implements.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
