/*
 * Single-method callback that receives a result object on success.
 */
package app.callbacks;

public interface SuccessListener {
    void onSuccess(Object obj);
}
