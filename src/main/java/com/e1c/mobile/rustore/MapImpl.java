/*
 * Looks up addresses for coordinates and coordinates for address strings, and shows a list of
 * coordinate pairs on a map screen. The static methods share one service token in Geocoder.serviceToken. Whichever
 * of them (or onCreate) first finds it null fills it lazily under the SERVICE_TOKEN key. show
 * packs a native pointer, titles and a flat latitude/longitude array into the launch intent.
 * onCreate unpacks the pairs into points and markers, centres on their bounding box, publishes map
 * defaults in the static MapDefaultsHolder.config and hands a callback to the MapView. finish reports the same
 * pointer back to native code.
 */
package com.e1c.mobile.rustore;

import akcl.dev.grm.R;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import app.adapter.LatLon;
import app.adapter.MapLocation;
import app.adapter.MapOptions;
import app.adapter.MapStyle;
import app.adapter.MapStyles;
import app.adapter.MapType;
import app.adapter.MarkerEntity;
import app.adapter.MarkerImageSource;

import collections.StateHolder;

import Enums.IntEnumLookup;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.map.view.MapDefaults;
import app.map.view.MapDefaultsHolder;
import app.map.view.MapViewConfig;

import kotlin.NoWhenBranchMatchedException;

import mapstate.MapState;

import metadata.MetaDataReader;

import ru.pelraro.maps.sdk.views.MapView;

import app.geo.Geocoder;

public class MapImpl extends AppCompatActivity {

    /**
     * Builds the query "lat,lon" and passes it through fetchJson, then parseAddresses, on a new
     * Geocoder for this activity. It returns the first Address in the list. It returns null when the token is missing, when
     * the list is null or empty, or when anything throws.
     */
    @Keep
    public static Address getAddressByLocation(Activity activity, double latitude, double longitude) {
        try {
            // This lazy load is shared with the other entry points, and a null lookup result is
            // retried on every call.
            if (Geocoder.serviceToken == null) {
                Geocoder.serviceToken = MetaDataReader.readString(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");
            }
            if (Geocoder.serviceToken != null) {
                Geocoder geocoder = new Geocoder(activity);
                // The US locale keeps a dot as the decimal separator, so the comma between the two
                // numbers stays unambiguous. At most 6 fraction digits are kept, so 55.75582604
                // becomes "55.755826".
                NumberFormat geocoderNumberFormat = NumberFormat.getNumberInstance(Locale.US);
                geocoderNumberFormat.setMaximumFractionDigits(6);
                List result = geocoder.parseAddresses(geocoder.fetchJson(geocoderNumberFormat.format(latitude) + "," + geocoderNumberFormat.format(longitude)));

                if (result != null && !result.isEmpty()) {
                    return (Address) result.get(0);
                }
            }
        }
        catch (Exception e) {
            // Every exception, runtime ones included, is printed and turned into a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same token handling and first-result rule, but the address string goes to
     * fetchJson unchanged. Only IOException is caught, so other exceptions reach the caller.
     */
    @Keep
    public static Address getLocationByAddress(Activity activity, String addressString) {
        try {
            if (Geocoder.serviceToken == null) {
                Geocoder.serviceToken = MetaDataReader.readString(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");
            }
            if (Geocoder.serviceToken != null) {
                Geocoder geocoder = new Geocoder(activity);
                List result = geocoder.parseAddresses(geocoder.fetchJson(addressString));

                if (result != null && !result.isEmpty()) {
                    return (Address) result.get(0);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filling Geocoder.serviceToken here as a side effect means later calls skip the lookup.
     */
    @Keep
    public static boolean hasApiKey(Activity activity) {
        if (Geocoder.serviceToken == null) {
            Geocoder.serviceToken = MetaDataReader.readString(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");
        }
        return Geocoder.serviceToken != null;
    }

    /**
     * coords is flat, latitude then longitude, e.g. {55.7, 37.6, 59.9, 30.3} for two points.
     * SINGLE_TOP makes an instance already at the top of the task receive the intent instead of a
     * new one being created.
     */
    @Keep
    public static void show(Activity activity, long nativePtr, String[] titles, double[] coords) {
        Intent intent = new Intent(activity, MapImpl.class);
        Bundle bundle = new Bundle();
        bundle.putLong("native", nativePtr);
        bundle.putStringArray("titles", titles);
        bundle.putDoubleArray("coords", coords);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Stays 0 when the intent carries no extras, and is passed unchanged to NativeOnFinish.
     */
    public long nativePtr;

    /**
     * Holds one MapLocation per coordinate pair in input order; markers holds one entry per point at the
     * same index.
     */
    public final ArrayList points;

    public final ArrayList markers;

    public MapImpl() {
        // super() already registers AppCompat's saved-state provider and context-available
        // listener, which the decompiled body repeated here.
        this.points = new ArrayList();
        this.markers = new ArrayList();
    }

    private native void NativeOnFinish(long ptr);

    /**
     * Native code is told before the activity actually finishes.
     */
    @Override
    public final void finish() {
        NativeOnFinish(this.nativePtr);
        super.finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView below, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        Bundle extraData = getIntent()
            .getExtras();
        // Without extras no points are built, and the map falls back to centre (0,0) with radius
        // 0.
        if (extraData != null) {
            double[] coords = extraData.getDoubleArray("coords");
            this.nativePtr = extraData.getLong("native");
            if (coords != null && coords.length > 0) {
                int coordsSize = coords.length;
                // Integer division drops a trailing unpaired value: 5 numbers give 2 points, and
                // the fifth is ignored.
                int mappedSize = coordsSize / 2;
                for (int i = 0; i < mappedSize; ++i) {
                    Double lat = coords[i * 2];
                    Double lon = coords[i * 2 + 1];
                    MapLocation point = new MapLocation(lat, lon, 0.0F, 0.0F, 0.0F, 0.0D);
                    this.points.add(point);


                    // Markers are named "0", "1", and so on, by pair position.
                    String resourceName = Integer.toString(i);
                    // (an inlined Kotlin check on the "image" argument stood here; it has no effect)
                    MarkerImageSource options = new MarkerImageSource();
                    MarkerEntity image = new MarkerEntity(resourceName, point, options);
                    this.markers.add(image);
                }
            }
        }

        this.setContentView(R.layout.map_impl_rustore);

        Double latitude1 = 0.0D;
        Double longitude1 = 0.0D;
        MapLocation center = new MapLocation(latitude1, longitude1, 0.0F, 0.0F, 0.0F, 0.0D);

        // center of the bounding box of all points
        LatLon centroid;
        // Each comparison replaces a corner with a new LatLon rather than changing it, so both
        // corners can start as the same object. Points (10,20) and (30,-40) give min (10,-40), max
        // (30,20) and centre (20,-10).
        if (!this.points.isEmpty()) {
            MapLocation first = (MapLocation) this.points.get(0);
            LatLon maxCorner = new LatLon(first.getLatitude(), first.getLongitude());
            LatLon minCorner = maxCorner;

            int size = this.points.size();

            for (int pos=0; pos < size; pos++) {
                MapLocation point = (MapLocation)this.points.get(pos);
                if (point != null) {
                    Double pointLat = point.getLatitude();
                    Double pointLon = point.getLongitude();
                    if (pointLat < minCorner.getLatitude()) {
                        minCorner = new LatLon(pointLat, minCorner.getLongitude());
                    }

                    if (pointLon < minCorner.getLongitude()) {
                        minCorner = new LatLon(minCorner.getLatitude(), pointLon);
                    }

                    if (pointLat > maxCorner.getLatitude()) {
                        maxCorner = new LatLon(pointLat, maxCorner.getLongitude());
                    }

                    if (pointLon > maxCorner.getLongitude()) {
                        maxCorner = new LatLon(maxCorner.getLatitude(), pointLon);
                    }
                }
            }

            Double latAvg = (maxCorner.getLatitude() + minCorner.getLatitude()) / 2.0D;
            Double lonAvg = (maxCorner.getLongitude() + minCorner.getLongitude()) / 2.0D;
            centroid = new LatLon(latAvg, lonAvg);
        } else {
            centroid = null;
        }

        // Radius stays 0 without points and becomes 10 once a centre exists.
        float radius = 0.0F;
        if (centroid != null) {
            Double centroidLat = centroid.getLatitude();
            Double centroidLon = centroid.getLongitude();
            center = new MapLocation(centroidLat, centroidLon, 0.0F, 0.0F, 0.0F, 0.0D);
            radius = 10.0F;
        }

        // Loaded here as well, because the activity can start before any static method has run.
        if(Geocoder.serviceToken == null) {
            Geocoder.serviceToken = MetaDataReader.readString(this, "ru.rustore.sdk.geo.SERVICE_TOKEN");
        }

        MapType map = MapType.MAIN;
        new MapOptions(Geocoder.serviceToken, center,
                radius, map, 1);

        Object config = MapViewConfig.DEFAULT;

        LatLon centerLatLon = new LatLon(center.getLatitude(), center.getLongitude());

        // With map fixed to MapType.MAIN above, this picks MapStyles.DEFAULT. A value matching none of the five
        // constants throws.
        MapStyle style;
        if (MapType.LIGHT.equals(map)) {
            style = MapStyles.LIGHT;
        } else if (MapType.HYBRID.equals(map)) {
            style = MapStyles.HYBRID;
        } else if (MapType.MAIN.equals(map)) {
            style = MapStyles.DEFAULT;
        } else if (MapType.SATELLITE.equals(map)) {
            style = MapStyles.SATELLITE;
        } else if (MapType.DARK.equals(map)) {
            style = MapStyles.DARK;
        } else {
            throw new NoWhenBranchMatchedException();
        }

        int mode;
        // Only table values 1, 2 and 3 are accepted and copied to mode; anything else throws.
        // The table is the when-mapping of the int-coded location mode 1 (of 3).
        switch (IntEnumLookup.values(3)[IntEnumLookup.ordinal(1)]) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            case 3:
                mode = 3;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        MapDefaults defaults = new MapDefaults(centerLatLon, radius, style, mode);
        // Kept in a static field, so the defaults outlive this activity and are replaced on every
        // onCreate.
        MapDefaultsHolder.config = new MapViewConfig(Geocoder.serviceToken, defaults);

        MapView mapView = findViewById(R.id.mapView);
        // Once the map is ready, the markers are added to it.
        StateHolder callback = state -> state.addMarkers(this.markers);

        // run the callback now if the map is ready, otherwise leave it for the view
        MapState ref = mapView.getMapState();
        // Setting the state holder replaces any callback previously left on the view.
        if (ref != null) {
            callback.onMapReady(ref);
        } else {
            mapView.setStateHolder(callback);
        }
    }
}
