/*
 * Turns a local-notification broadcast into a native callback, a system notification, or both. The
 * extras supply text, title, base, data, sound and badge, and a missing or empty text drops the
 * broadcast. When the App activity exists, a probe call into native code decides whether the
 * native side gets the notification, and a system notification is posted whenever the computed
 * foreground flag is set. Without a live activity, a notification is always posted, and the
 * payload is copied into its launch intent's extras with local set to true.
 */
package com.app.mobile;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;

import com.e1c.mobile.common.NotificationUtils;

import helpers.NotificationTextHelper;

public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		BaseBundle bundle = intent.getExtras();
		if (bundle == null || bundle.isEmpty()) {
			return;
		}
		
		String text = bundle.getString("text");
		if (text == null || text.isEmpty()) {
			return;
		}
		String base = bundle.getString("base", "");
		String title = bundle.getString("title",
				NotificationTextHelper.getDefaultTitle(context));
		// A non-null localized lookup replaces the title; null keeps the raw or default title.
		String localizedTitle = NotificationTextHelper.getLocalizedText(context, title);
		if (localizedTitle != null) {
			title = localizedTitle;
		}
		String extra = bundle.getString("data", "");
		
		String sound = bundle.getString("sound");
		int count = bundle.getInt("badge", 0);
		// The same random id serves as both the notification id and the PendingIntent request
		// code, so separate notifications get separate PendingIntents.
		int notificationId = NotificationUtils.randomNotificationId();
		
		App activity = App.sActivity;
		if (activity != null) {
			// The flag is the negation of started: it is true when started is false.
			boolean activityInForeground = !activity.started;
			boolean providerInitialized = true;
			try {
				// This call is a probe. If it throws, the native handoff is skipped and the flag
				// is forced to true, so a system notification is posted instead.
				PushNotificationService.NativeFake();
			} catch (Throwable e) {
				activityInForeground = true;
				providerInitialized = false;
			}
			
			if (providerInitialized) {
				NotificationUtils.NativeProcessNotification(base, text, title, extra, true, activityInForeground);
			}
			if (activityInForeground) {
				Intent activityIntent = new Intent(context, App.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// From API 23 the PendingIntent is created as immutable and updates any existing
				// match; older releases pass 0.
				NotificationUtils.postNotification(context, text, title, sound, count, base, PendingIntent.getActivity(context, notificationId, activityIntent,
						Build.VERSION.SDK_INT >= 23 ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : 0), notificationId, 1, extra, true);
			}
		} else {
			// With no activity, the payload travels in the launch intent's extras, so tapping the
			// notification delivers it to App.
			Intent activityIntent = new Intent(context, App.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityIntent.putExtra("text", text);
			activityIntent.putExtra("title", title);
			activityIntent.putExtra("base", base);
			activityIntent.putExtra("data", extra);
			activityIntent.putExtra("local", true);
			NotificationUtils.postNotification(context, text, title, sound, count, base, PendingIntent.getActivity(context, notificationId, activityIntent,
					Build.VERSION.SDK_INT >= 23 ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : 0), notificationId, 1, extra, true);
		}
	}
}
