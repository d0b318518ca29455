/*
 * Single-method callback that receives the Throwable of a failure.
 */
package app.callbacks;

public interface ErrorListener {
    void onError(Throwable throwable);
}
