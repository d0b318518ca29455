/*
 * A full-screen activity that shows titled markers on a map fragment. Native code calls show with
 * a handle, titles and a flat coordinate array. onCreate turns these into LatLng positions and
 * MarkerOptions, and registers the activity with the SupportMapFragment through getMapAsync(this)
 * while googleMap is null; onMapReady adds the markers. finish reports back to native code with the stored handle before
 * closing. The static helpers use Geocoder for single-result lookups in either direction.
 */
package com.e1c.mobile.google;

import akcl.dev.grm.R;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapImpl extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Set from the "native" extra in onCreate. It stays 0 when there are no extras or the key is
     * missing.
     */
    public long nativeMapHandle;
    private native void NativeOnFinish(long handle);

    @androidx.annotation.Keep
    public static Address getAddressByLocation(Activity activity, double latitude, double longitude) {
        try {
            // Returns null when no geocoder is present, when nothing is found, or when the lookup
            // throws; only the first result is ever used.
            if (Geocoder.isPresent()) {
                java.util.List<android.location.Address> list = new android.location.Geocoder(activity).getFromLocation(latitude, longitude, 1);
                if (list != null && list.size() > 0)
                    return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @androidx.annotation.Keep
    public static Address getLocationByAddress(Activity activity, String query) {
        try {
            if (Geocoder.isPresent()) {
                // Only IOException is caught here, unlike getAddressByLocation, so other
                // exceptions reach the caller.
                java.util.List<android.location.Address> list = new android.location.Geocoder(activity).getFromLocationName(query, 1);
                if (list != null && list.size() > 0) {
                    return list.get(0);
                }
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @androidx.annotation.Keep
    public static void show(android.app.Activity activity, long nativeHandle, String[] titles, double[] latLongs) {
        android.content.Intent intent = new android.content.Intent(activity, com.e1c.mobile.google.MapImpl.class);
        Bundle b = new Bundle();
        b.putLong("native", nativeHandle);
        b.putStringArray("titles", titles);
        b.putDoubleArray("coords", latLongs);
        intent.putExtras(b);
        // With SINGLE_TOP, an instance already on top is reused. In that case onCreate does not
        // run again, and this class never reads the new extras.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    @Override
    public final void finish() {
        // Native code is notified before the activity closes, using whatever handle onCreate
        // stored.
        NativeOnFinish(nativeMapHandle);
        super.finish();
    }

    /**
     * markerPositions and markerOptions are filled in parallel, with one entry per title at the
     * same index i.
     */
    public final java.util.ArrayList<com.google.android.gms.maps.model.LatLng> markerPositions = new java.util.ArrayList<>();
    public final java.util.ArrayList<MarkerOptions> markerOptions = new java.util.ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.map_impl_google);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            nativeMapHandle = b.getLong("native");
            String[] titles = b.getStringArray("titles");
            double[] coords = b.getDoubleArray("coords");
            // Coordinates are stored as latitude/longitude pairs
            if (coords != null && coords.length > 0)
                for (int i = 0; i < titles.length; i++) {
                    markerPositions.add(new com.google.android.gms.maps.model.LatLng(coords[i * 2], coords[i * 2 + 1]));
                    MarkerOptions m = new MarkerOptions();
                    // The marker's position is the LatLng just appended for this index.
                    m.position(markerPositions.get(markerPositions.size() - 1));
                    m.title(titles[i]);
                    markerOptions.add(m);
                }
        }
        // Registration is repeated in onResume for as long as googleMap is still null.
        if (googleMap == null)
            ((com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(this);
    }


    /**
     * onCreate and onResume check this for null to decide whether to register with the map
     * fragment.
     */
    public GoogleMap googleMap = null;

    @Override
    public final void onResume() {
        super.onResume();
        if (googleMap == null)
            ((com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(this);
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        // Markers wait until now because the map arrives asynchronously after onCreate; both
        // onCreate and onResume may have asked for it, so only the first answer is taken.
        if (googleMap != null) return;
        googleMap = map;
        map.setMyLocationEnabled(false);
        // A camera listener that fits all points is attached only when there are points to show.
        if (!markerPositions.isEmpty())
            googleMap.setOnCameraChangeListener(new CameraFitListener(this));
        for (MarkerOptions marker : markerOptions)
            googleMap.addMarker(marker);
    }
}
