// Stand-in for Huawei's com.huawei.hmf.tasks.TaskExecutors (not served by any registry): only the
// member the app calls. uiThread() runs work on the main looper.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    private TaskExecutors() {
    }

    public static Executor uiThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
