/*
 * Two app-wide single-thread executors; tasks given to either one run one at a time, in the order
 * submitted.
 */
package com.app.mobile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundExecutors {

    public static final ExecutorService primaryExecutor;
    public static final ExecutorService secondaryExecutor;

    static {
        primaryExecutor = Executors.newSingleThreadExecutor();
        secondaryExecutor = Executors.newSingleThreadExecutor();
    }

}
