package com.app.mobile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

import java.util.Vector;

/**
 * Engine-side telephony tools: follows GSM calls and incoming SMS for the engine (nativeHandle).
 * Calls are kept in calls from the first broadcast until they end; each change is reported
 * through CallRecord.report. The call log is polled every second (MultiTaskRunnable 0) to catch
 * the end of calls whose idle broadcast carries no number.
 */
@Keep
public final class TelephonyToolsImpl {
    public static final Vector<CallRecord> calls = new Vector<>();
    public static final Vector<TelephonyToolsImpl> instances = new Vector<>();

    public final long nativeHandle;
    public final Handler handler = new Handler(Looper.getMainLooper());

    private final TelephonyReceiver smsReceiver = new TelephonyReceiver(this, 0);
    private final TelephonyReceiver callReceiver = new TelephonyReceiver(this, 1);
    private final ConnectionFactory smsSentReceiver = new ConnectionFactory(1);

    public static native void reportCall(long nativeHandle, String number, long time, int status, int type);

    public static native void notifySmsReceived(long nativeHandle, String sender, String text, long time);

    @Keep
    public TelephonyToolsImpl(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        Context context = App.sActivity;

        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        IntentFilter callFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        callFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            compat.ApiCompat.registerReceiver(context, smsReceiver, smsFilter);
            compat.ApiCompat.registerReceiver(context, callReceiver, callFilter);
            // SMS_SENT comes only from this app's own PendingIntents
            context.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(smsReceiver, smsFilter);
            context.registerReceiver(callReceiver, callFilter);
            context.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
        }
        instances.add(this);
        handler.postDelayed(new MultiTaskRunnable(0, this), 1000);
    }

    public static boolean supportTelephony() {
        App activity = App.sActivity;
        return activity != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public final void unregisterReceivers() {
        handler.removeCallbacksAndMessages(null);
        Context context = App.sActivity;
        if (context != null) {
            context.unregisterReceiver(smsReceiver);
            context.unregisterReceiver(callReceiver);
            context.unregisterReceiver(smsSentReceiver);
        }
        instances.remove(this);
    }

    /** The call went off hook at time: reported as answered (status 1) from the main thread. */
    public static void onCallAnswered(CallRecord record, long time) {
        record.endTime = time;
        new Handler(Looper.getMainLooper()).post(new MultiTaskRunnable(5, record));
    }

    /** The call is over (endTime set by the caller): last report, then it is forgotten. */
    public static void onCallEnded(CallRecord record) {
        record.report();
        calls.remove(record);
    }

    /** The SMS to numbers[index] went out: the same text goes on to the next number. */
    public static void onSmsSent(String[] numbers, int index, String text) {
        if (numbers != null && index + 1 < numbers.length) {
            sendSms(numbers, index + 1, text);
        }
    }

    private static void sendSms(String[] numbers, int index, String text) {
        App activity = App.sActivity;
        if (activity == null) return;
        Intent sent = new Intent("SMS_SENT").setPackage(activity.getPackageName());
        sent.putExtra("SMS_NUMBERS", numbers);
        sent.putExtra("SMS_TEXT", text);
        sent.putExtra("SMS_INDEX", index);
        PendingIntent sentIntent = PendingIntent.getBroadcast(activity, index, sent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().sendTextMessage(numbers[index], null, text, sentIntent, null);
    }
}
