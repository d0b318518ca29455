/*
 * Reports the active network's state as plain integers, reading ConnectivityManager's active
 * NetworkInfo afresh on every call. The manager is looked up once in the constructor from
 * App.sActivity, so that activity must exist before construction. A missing or disconnected
 * network maps to a fixed fallback value: 0 for the speed estimate, -1 for the type and 2 for
 * roaming.
 */
package com.app.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

class InternetConnectionInformationImpl {
	public final ConnectivityManager connectivityManager;
	
	@Keep
	public InternetConnectionInformationImpl() {
		connectivityManager = (ConnectivityManager) App.sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	@Keep
	public int getExpectedConnectionSpeed() {
		NetworkInfo i = connectivityManager.getActiveNetworkInfo();
		
		// Wi-Fi returns a fixed 2000 and mobile picks a per-subtype constant. Any other connected
		// type, for example Ethernet, falls through to 0, the same value as being offline.
		if (i != null && i.isConnected()) {
			int type = i.getType();
			int subType = i.getSubtype();
			
			if (type == ConnectivityManager.TYPE_WIFI) {
				return 2000;
			}
			if (type == ConnectivityManager.TYPE_MOBILE) {
				switch (subType) {
					// Each case maps a TelephonyManager subtype to a fixed estimate; for instance
					// LTE and HSPAP both return 15000, while IDEN returns the lowest value, 25.
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						return 1000;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						return 100;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						return 75;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						return 3700;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						return 40;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						return 700;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						return 1000;
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						return 75;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						return 8000;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						return 1200;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						return 12000;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return 25;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						return 5000;
					case TelephonyManager.NETWORK_TYPE_LTE:
						return 15000;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						return 1500;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return 15000;
					// Subtypes not listed here get 1000, the same value as UNKNOWN.
					default:
						return 1000;
				}
			}
		}
		return 0;
	}
	
	@Keep
	public int getInternetConnectionType() {
		NetworkInfo i = connectivityManager.getActiveNetworkInfo();
		// Returns the ConnectivityManager TYPE_* constant, such as TYPE_WIFI, or -1 when offline.
		return (i != null && i.isConnected()) ? i.getType() : -1;
	}
	
	@Keep
	public int getRoamingUsage() {
		NetworkInfo i = connectivityManager.getActiveNetworkInfo();
		
		if (i != null && i.isConnected() && i.getType() == ConnectivityManager.TYPE_MOBILE) {
			// The sense is inverted: 0 means roaming and 1 means on the home mobile network.
			return i.isRoaming() ? 0 : 1;
		}
		// 2 covers both offline and any connection that is not mobile, such as Wi-Fi.
		return 2;
	}
}
