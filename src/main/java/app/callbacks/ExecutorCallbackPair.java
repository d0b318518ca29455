/*
 * Couples a completion listener with the executor it runs on; neither field is checked for null.
 */
package app.callbacks;

import java.util.concurrent.Executor;

public final class ExecutorCallbackPair {
    public final CompletionListener callback;
    public final Executor executor;

    public ExecutorCallbackPair(CompletionListener callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
