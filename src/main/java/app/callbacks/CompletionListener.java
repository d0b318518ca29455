/*
 * Single-method callback that receives a Throwable when work completes.
 */
package app.callbacks;

public interface CompletionListener {
    void onComplete(Throwable throwable);
}
