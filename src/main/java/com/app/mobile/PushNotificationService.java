package com.app.mobile;

import android.content.Intent;
import android.os.Bundle;

import com.e1c.mobile.common.NotificationUtils;

/** Passes a tapped notification's start intent to the engine. */
public final class PushNotificationService {
    private PushNotificationService() {
    }

    /** Does nothing; it throws UnsatisfiedLinkError while the engine is not loaded, so callers use it as a check. */
    public static native void NativeFake();

    public static void handleIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return;
        }
        String body = extras.getString("text");
        if (body == null || body.isEmpty() || extras.get("local") == null) {
            return;
        }
        NotificationUtils.NativeProcessNotification(extras.getString("base", ""), body, extras.getString("title", ""),
                extras.getString("data", ""), extras.getBoolean("local"), true);
    }
}
