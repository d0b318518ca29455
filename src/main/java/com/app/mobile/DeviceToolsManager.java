/*
 * Picks a flashlight controller once and caches it: a camera2-based one on Android M and later
 * when CameraNewImpl reports camera2 support, otherwise a legacy one. The constructor stores
 * itself in a static field so that turnFlashlightOff can reach it.
 */
package com.app.mobile;

import android.os.Build;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

/***
 * Allows access to standard android equipment like flashlight.
 */
public class DeviceToolsManager {

    /**
     * Holds the most recently constructed manager; turnFlashlightOff does nothing while it is
     * null.
     */
    public static DeviceToolsManager instance = null;
    public FlashController flashlight;
    
    public static void turnFlashlightOff() {
        if (instance != null) {
            instance.getFlashlight().setTorchEnabled(false);
        }
    }

    public final FlashController getFlashlight() {
        if (flashlight != null) {
            return flashlight;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Because the call goes through reflection, any failure here is swallowed and
                // leads to the legacy controller.
                Method isCamera2ApiSupported = CameraNewImpl.class.getDeclaredMethod("isCamera2ApiSupported");
                boolean isApiSupported = (boolean)isCamera2ApiSupported.invoke(CameraNewImpl.class);
                if (isApiSupported) {
                    flashlight = new CameraFlashController();
                }
            } catch (Throwable ignored) {
                
            }
        }
        if (flashlight == null) {
            flashlight = new LegacyFlashController();
        }
        return flashlight;
    }

    @Keep
    public DeviceToolsManager() {
        instance = this;
    }

    // Flashlight
    
    @Keep
    public boolean flashlightSupported() {
        return getFlashlight().isFlashAvailable();
    }

    @Keep
    public void turnFlashlightOn(boolean enabled) {
        FlashController flashlight = getFlashlight();
        if (flashlight.isFlashAvailable()) {
            flashlight.setTorchEnabled(enabled);
        }
    }
}
