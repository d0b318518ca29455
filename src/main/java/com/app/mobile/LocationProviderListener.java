/*
 * Location listener that ignores location fixes and only reports providers being enabled or
 * disabled to native code, tagged with LocationTools.instanceId.
 */
package com.app.mobile;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public final class LocationProviderListener implements LocationListener
{
    public final List providers;
    public final LocationTools tools;

    public LocationProviderListener(LocationTools locationTools)
    {
        this.tools = locationTools;
        LocationManager locationManager = this.tools.locationManager;
        // getProviders(false) lists every provider, enabled or not, captured once at construction.
        this.providers = locationManager.getProviders(false);
    }

    public void onLocationChanged(Location location)
    {
        // Empty implementation
    }

    public void onProviderDisabled(String provider)
    {
        // The boolean is the provider's new enabled state: false here, true in onProviderEnabled.
        LocationTools.NativeOnProviderStatusChanged(LocationTools.instanceId, provider, false);
    }

    public void onProviderEnabled(String provider)
    {
        LocationTools.NativeOnProviderStatusChanged(LocationTools.instanceId, provider, true);
    }

    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Empty implementation
    }
}
