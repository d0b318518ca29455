package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** Calls of API 33+ kept out of the callers' classes. */
public final class ApiCompat {
    /** Registers for system broadcasts with the receiver-export flag API 33 asks for. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
