/*
 * Static wrappers around class-typed platform getters and back-callback registration, which avoid
 * the untyped, deprecated overloads. Each getter returns Object and leaves the cast to the caller.
 */
package androidx.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.window.OnBackInvokedDispatcher;

import com.vk.push.common.messaging.NotificationParams;

public abstract class r_2 {
    public static PackageManager.PackageInfoFlags f() {
        // Zero means no extra flags when querying package info.
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static Object p(Intent intent) {
        return intent.getParcelableExtra("RESULT_RECEIVER", ResultReceiver.class);
    }

    public static Object q(Bundle bundle) {
        return bundle.getParcelable("vk.notification_params", NotificationParams.class);
    }

    public static Object r(Parcel parcel, ClassLoader classLoader) {
        return parcel.readParcelable(classLoader, Parcelable.class);
    }

    public static void u(OnBackInvokedDispatcher onBackInvokedDispatcher, i0_2 callback) {
        // Uses the fixed priority value 1000000; the dispatcher invokes callbacks with higher
        // priority values first.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, callback);
    }

    public static Object v(Intent intent) {
        return intent.getParcelableExtra("CONFIRMATION_PENDING_INTENT", PendingIntent.class);
    }
}
