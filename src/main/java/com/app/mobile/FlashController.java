/*
 * Abstraction over flash hardware: query whether a flash exists and switch the torch on or off.
 */
package com.app.mobile;

public interface FlashController {
    boolean isFlashAvailable();

    void setTorchEnabled(boolean enabled);
}
