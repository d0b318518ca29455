/*
 * Bundles a success callback with its error callback so both can be stored and passed as one
 * value.
 */
package app.callbacks;

public final class SuccessErrorPair {
    public final SuccessListener successCallback;
    public final ErrorListener errorCallback;

    public SuccessErrorPair(SuccessListener successCallback, ErrorListener errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }
}
