/*
 * Full-screen activity that shows titled markers on an HMS map, plus static geocoding helpers.
 * show() packs the native handle, titles and a flat coordinate array into the intent; onCreate
 * unpacks them into LatLng and MarkerOptions lists before asking the map fragment for its map, and
 * onMapReady adds the markers once the map exists. finish() notifies native code through
 * NativeOnFinish before closing.
 */
package com.e1c.mobile.huawei;

import akcl.dev.grm.R;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapImpl extends FragmentActivity implements OnMapReadyCallback
{
    public final ArrayList<LatLng> coordinates = new ArrayList<>();
    public final ArrayList<MarkerOptions> markerOptions = new ArrayList<>();

    public long nativeHandle;
    public HuaweiMap map;

    @Keep
    public static void show(Activity activity, long nativeHandle, String representations[], double[] locations) {
        Intent intent = new Intent(activity, MapImpl.class);
        Bundle bundle = new Bundle();
        bundle.putLong("native", nativeHandle);
        bundle.putStringArray("titles", representations);
        bundle.putDoubleArray("coords", locations);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    @Keep
    public static Address getLocationByAddress(Activity activity, String representation) {
        Geocoder geocoder;
        List<Address> addresses;

        try {
            if (Geocoder.isPresent()) {
                geocoder = new Geocoder(activity);
                addresses = geocoder.getFromLocationName(representation, 1);

                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Keep
    public static Address getAddressByLocation(Activity activity, double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;

        try {
            if (Geocoder.isPresent()) {
                geocoder = new Geocoder(activity);
                addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public final void finish() {
        // Runs before super.finish so native code hears of every close that goes through finish.
        NativeOnFinish(nativeHandle);
        super.finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Initialized before the layout inflates the map fragment.
        MapsInitializer.initialize(this);
        setContentView(R.layout.map_impl_huawei);

        Bundle args = getIntent().getExtras();

        if (args != null) {
            nativeHandle = args.getLong("native");
            final String translations[] = args.getStringArray("titles");
            final double coords[] = args.getDoubleArray("coords");

            // Title i takes coords[2i] as latitude and coords[2i+1] as longitude; two titles read
            // coords[0] to coords[3]. The loop is driven by the titles, so coords needs at least
            // twice as many values.
            if (translations != null && coords != null && coords.length > 0) {
                // Coordinates are stored as latitude/longitude pairs
                for (int i = 0; i < translations.length; i++) {
                    LatLng cor = new LatLng(coords[i * 2], coords[i * 2 + 1]);
                    coordinates.add(cor);
                    MarkerOptions marker = new MarkerOptions().position(cor).title(translations[i]);
                    markerOptions.add(marker);
                }
            }
        }

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.huawei_map)).getMapAsync(this);
    }

    @Override
    public final void onMapReady(HuaweiMap map) {
        // Markers wait until now because the map arrives asynchronously after onCreate.
        this.map = map;
        map.setMyLocationEnabled(false);

        if (!coordinates.isEmpty()) {
            // A camera-move listener is attached only when there were coordinates to show.
            this.map.setOnCameraMoveListener(new CameraFitListener(this));
        }

        for (MarkerOptions marker : markerOptions) {
            this.map.addMarker(marker);
        }
    }

    private native void NativeOnFinish(long nativeHandle);

}
