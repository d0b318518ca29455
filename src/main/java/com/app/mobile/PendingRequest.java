/*
 * Pairs a LegacyFlashController request with a long timestamp.
 */
package com.app.mobile;

public final class PendingRequest {
    public long timestamp;
    public LegacyFlashController request;
}
