/*
 * Wraps LocationManager for native callers: it queries providers, starts continuous or single
 * location requests, and forwards accepted fixes to native code through LocationChangeHandler.
 * Foreground requests that pass the API/permission check increment foregroundCount and bind
 * LocationForegroundService through serviceConnection when no service is held. stopProvider
 * decrements the count and unbinds at zero. As a lifecycle listener registered in the constructor,
 * it shows a tracking notification on pause, removes it on resume and unbinds on destroy.
 * instanceId is static, so the most recently constructed instance's id is what every handler
 * reports.
 */
package com.app.mobile;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.e1c.mobile.common.NotificationUtils;

import java.util.List;

import helpers.NotificationTextHelper;

class LocationTools implements LifecycleListener {
	public final LocationManager locationManager;
	public final ForegroundServiceConnection serviceConnection = new ForegroundServiceConnection(this, 0);
	/**
	 * Static, so each construction overwrites it; every LocationChangeHandler passes it to
	 * NativeOnLocationChanged.
	 */
	public static long instanceId;
	/**
	 * Number of active foreground requests; unbinding happens only when it returns to zero or on
	 * destroy.
	 */
	public int foregroundCount;
	/**
	 * Cleared here on unbind; every use in this class checks it for null first.
	 */
	public LocationForegroundService foregroundService;
	public LocationProviderListener providerStatusListener;
	
	@Keep
	public LocationTools(long instanceId) {
		LocationTools.instanceId = instanceId;
		locationManager = (LocationManager) App.sActivity.getSystemService(App.LOCATION_SERVICE);
		App.sActivity.addLifecycleListener(this);
	}
	
	@Keep
	public boolean getEnabled() {
		// True if either the GPS or the network provider is enabled; no other provider is checked.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	@SuppressLint("MissingPermission")
	@Keep
	public Location getLastLocation(String provider) {
		// getLastKnownLocation returns null when the provider has no cached fix.
		return locationManager.getLastKnownLocation(provider);
	}
	
	@Keep
	public String getMostAccurateProvider(boolean enabled) {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		
		// getBestProvider returns the best-matching provider name, or null if none matches;
		// enabled limits the search to enabled providers.
		return locationManager.getBestProvider(c, enabled);
	}
	
	@Keep
	public String getMostPowerSavingProvider(boolean enabled) {
		Criteria c = new Criteria();
		c.setPowerRequirement(Criteria.POWER_LOW);
		
		return locationManager.getBestProvider(c, enabled);
	}
	
	@Keep
	public boolean getProviderEnabled(String provider) {
		return locationManager.isProviderEnabled(provider);
	}
	
	@Keep
	public Object[] getProviders(boolean enabled) {
		List<String> list = locationManager.getProviders(enabled);
		// Declared as LocationProvider[] but returned as Object[]; each entry is looked up by name
		// from the listed provider names.
		LocationProvider[] result = new LocationProvider[list.size()];
		
		for (int i = 0; i < list.size(); i++) {
			result[i] = locationManager.getProvider(list.get(i));
		}
		return result;
	}
	
	@Override
	public final void onDestroy() {
		// Teardown runs only while foreground requests remain: it removes the notification the
		// same way onResume does, then also unbinds and resets the count.
		if (foregroundCount > 0) {
			// On API 28+ the notification belongs to the foreground service started in onPause;
			// below that it was posted directly and is cancelled by its id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				if (foregroundService != null) {
					foregroundService.stopForeground(true);
				}
			} else {
				NotificationManager notificationManager = (NotificationManager) App.sActivity.getSystemService(App.NOTIFICATION_SERVICE);
				notificationManager.cancel(1879048193);
			}
			
			if (foregroundService != null) {
				App.sActivity.getApplicationContext().unbindService(serviceConnection);
				foregroundService = null;
			}
			foregroundCount = 0;
		}
	}
	
	@Override
	public final void onPause() {
		// While tracking is active, keep it running in the background via a notification
		// or the foreground service.
		if (foregroundCount > 0 && foregroundService != null) {
			// Nothing is shown until the bind has delivered a service, because foregroundService
			// must be non-null; the text comes from native string resources.
			String contentText = Utils.NativeLoadString("IDS_LOCATIONMANAGER_GEOLOCATION_IN_PROGRESS");
			
			Context context = App.sActivity;
			
			// Channels are required from API 26; creating the same channel id again on each pause
			// does not duplicate it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel serviceChannel = new NotificationChannel(
						"1c_mobile_location_channel", "Acme Location Channel",
						NotificationManager.IMPORTANCE_DEFAULT
				);
				NotificationManager manager = context.getSystemService(NotificationManager.class);
				manager.createNotificationChannel(serviceChannel);
			}
			
			Notification.Builder notificationBuilder = new Notification.Builder(context)
					.setContentTitle(NotificationTextHelper.getDefaultTitle(context))
					.setContentText(contentText);
			NotificationUtils.applyNotificationIcons(context, notificationBuilder);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationBuilder.setChannelId("1c_mobile_location_channel");
			}
			
			Notification notification = notificationBuilder.build();
			
			// API 29+ must declare the location service type; API 28 uses the two-argument form;
			// older releases only post the notification with the same id, which onResume and
			// onDestroy cancel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				foregroundService.startForeground(
						1879048193, notification,
						ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
				return;
			}
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
				foregroundService.startForeground(1879048193, notification);
				return;
			}
			NotificationManager notificationManager = (NotificationManager) App.sActivity.getSystemService(App.NOTIFICATION_SERVICE);
			notificationManager.notify(1879048193, notification);
		}
	}
	
	@Override
	public final void onResume() {
		// Same removal as onDestroy, but the service stays bound and the count is kept, so
		// tracking continues.
		if (foregroundCount > 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				if (foregroundService != null) {
					foregroundService.stopForeground(true);
				}
			} else {
				NotificationManager notificationManager = (NotificationManager) App.sActivity.getSystemService(App.NOTIFICATION_SERVICE);
				notificationManager.cancel(1879048193);
			}
		}
	}
	
	@Override
	public final void onStart() {
	
	}
	
	@Override
	public final void onStop() {
	
	}
	
	@Override
	public final void onRotate() {
	
	}
	
	@SuppressLint({"getLastKnownLocation","MissingPermission"})
	@Keep
	public LocationChangeHandler startProvider(long handler, String provider,
											   double deltaDistanceMeters, double deltaTimeSeconds,
											   boolean foreground) {
		// A request counts as foreground only below API 29 or when the background-permission check
		// returns 0; otherwise it still runs, but without the service.
		if (foreground && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
				PlatformHelper.checkBackgroundLocationPermission(App.sActivity) == 0)) {
			foregroundCount++;
			// Binds only when no service is held; later requests just raise the count. bindService
			// is asynchronous, and foregroundService is not assigned here.
			if (foregroundService == null) {
				Context context = App.sActivity.getApplicationContext();
				Intent i = new Intent(context, LocationForegroundService.class);
				i.setPackage(context.getPackageName());
				context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		LocationChangeHandler result = new LocationChangeHandler(handler, foreground);
		Location lastLocation = locationManager.getLastKnownLocation(provider);
		
		// Seconds to milliseconds, truncated: 2.5 s gives 2500 ms.
		long deltaTimeMilliseconds = (long) (deltaTimeSeconds * 1000L);
		
		// The handler filters fixes itself against these thresholds and the cached last fix.
		result.minDistanceMeters = (float) deltaDistanceMeters;
		result.minTimeMillis = deltaTimeMilliseconds;
		result.lastLocation = lastLocation;
		result.active = true;
		
		// Request updates no more often than once per second.
		long interval = (long)Math.max(1000.0, deltaTimeSeconds * 1000.0);
		
		// A distance of 0 makes the system deliver every fix in the interval, leaving all
		// filtering to onLocationChanged. For example, deltaTimeSeconds 0.2 asks the system for
		// 1000 ms, while the handler's own threshold is 200 ms.
		locationManager.requestLocationUpdates(provider, interval, 0.0f, result);
		return result;
	}
	
	@Keep
	public void startProviderStatusListener() {
		// Created once and reused; each call requests updates for every provider in the listener's
		// list.
		if (providerStatusListener == null) {
			providerStatusListener = new LocationProviderListener(this);
		}
		LocationProviderListener listener = providerStatusListener;
		List providers = listener.providers;
		for (int i = 0; i < providers.size(); i++) {
			// An hourly interval with a 1000 m minimum distance keeps the number of location fixes
			// low.
			listener.tools.locationManager.requestLocationUpdates((String) providers.get(i), 3600000L, 1000.0f, listener);
		}
	}
	
	@Keep
	public LocationChangeHandler startSingleUpdate(long handler, String provider, boolean foreground) {
		if (foreground && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
				PlatformHelper.checkBackgroundLocationPermission(App.sActivity) == 0)) {
			foregroundCount++;
			if (foregroundService == null) {
				Context context = App.sActivity.getApplicationContext();
				Intent i = new Intent(context, LocationForegroundService.class);
				context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		LocationChangeHandler result = new LocationChangeHandler(handler, foreground);
		// Zero thresholds and no last fix make the first delivered fix pass the filter.
		result.minDistanceMeters = 0.0f;
		result.minTimeMillis = 0;
		result.lastLocation = null;
		result.active = true;
		
		// A null Looper delivers the callback on the calling thread's looper.
		locationManager.requestSingleUpdate(provider, result, null);
		return result;
	}
	
	@Keep
	public void stopProvider(LocationChangeHandler handler) {
		if (handler == null) {
			return;
		}
		
		// Updates are removed before deactivating, so no further callbacks arrive for this
		// handler.
		locationManager.removeUpdates(handler);
		
		handler.lastLocation = null;
		handler.active = false;
		
		// Only handlers created with the foreground flag decrement the count, which never drops
		// below zero; reaching zero unbinds the service.
		if (handler.userRequested && foregroundCount > 0) {
			if ((--foregroundCount) == 0 && foregroundService != null) {
				App.sActivity.getApplicationContext().unbindService(serviceConnection);
				foregroundService = null;
			}
		}
	}
	
	@Keep
	public void stopProviderStatusListener() {
		// Must follow startProviderStatusListener, which creates the listener.
		LocationProviderListener listener = providerStatusListener;
		listener.tools.locationManager.removeUpdates(listener);
	}
	
	/**
	 * Implemented in native code; receives the handler's native handle and the static instanceId.
	 */
	public static native void NativeOnLocationChanged(long handler, long instanceId, Location location);
	public static native void NativeOnProviderStatusChanged(long handler, String provider, boolean enabled);
	
	/**
	 * One instance per request; it holds the native handle and filters incoming fixes before
	 * forwarding them.
	 */
	public static class LocationChangeHandler implements LocationListener {
		public long minTimeMillis;
		public float minDistanceMeters;
		public Location lastLocation;
		public boolean active;
		public final long nativeHandle;
		/**
		 * Holds the foreground flag passed at creation; stopProvider uses it to decide whether to
		 * decrement foregroundCount.
		 */
		public final boolean userRequested;
		
		@Keep
		public LocationChangeHandler(long nativeHandle, boolean userRequested) {
			this.nativeHandle = nativeHandle;
			this.userRequested = userRequested;
		}
		
		@Override
		public final void onLocationChanged(Location location) {
			// A fix is accepted while active if there is no prior fix, or if both the time gap and
			// the distance reach their thresholds. Example: with 5000 ms and 10 m, a fix 6 s later
			// but 8 m away is dropped, and the next fix is compared against the older one.
			if (active && (lastLocation == null ||
					((location.getTime() - lastLocation.getTime()) >= minTimeMillis
						&& location.distanceTo(lastLocation) >= minDistanceMeters))) {
				lastLocation = location;
				
				NativeOnLocationChanged(nativeHandle, instanceId, location);
			}
		}
		
		@Override
		public final void onProviderDisabled(String provider) {
		}
		
		@Override
		public final void onProviderEnabled(String provider) {
		}
		
		@Override
		public final void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
