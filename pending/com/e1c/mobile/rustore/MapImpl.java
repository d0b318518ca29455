/*
 * Looks up addresses for coordinates and coordinates for address strings, and shows a list of
 * coordinate pairs on a map screen. The static methods share one service token in a_2.c. Whichever
 * of them (or onCreate) first finds it null fills it lazily under the SERVICE_TOKEN key. show
 * packs a native pointer, titles and a flat latitude/longitude array into the launch intent.
 * onCreate unpacks the pairs into points and markers, centres on their bounding box, publishes map
 * defaults in the static mf.j_2.a and hands a callback to the MapView. finish reports the same
 * pointer back to native code.
 */
package com.e1c.mobile.rustore;

import akcl.dev.grm.R;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.datastore.preferences.protobuf.j1_2;

import h.h_2;
import h.i;
import h.j_2;

import hg.b_2;
import hg.c_2;
import hg.d_2;
import hg.e_2;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.k_2;

import app.map.view.l_2;

import ru.pelraro.maps.sdk.views.MapView;

import app.geo.a_2;

public class MapImpl extends j_2 {

    /**
     * Builds the query "lat,lon" and passes it through a, then b, on a new a_2 for this activity.
     * It returns the first Address in the list. It returns null when the token is missing, when
     * the list is null or empty, or when anything throws.
     */
    @Keep
    public static Address getAddressByLocation(Activity activity, double latitude, double longitude) {
        try {
            // This lazy load is shared with the other entry points, and a null lookup result is
            // retried on every call.
            if (a_2.c == null) {
                String str = ka.a_2.d(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");
                a_2.c = str;
            }
            if (a_2.c != null) {
                a_2 geocoder = new a_2(activity);
                // The US locale keeps a dot as the decimal separator, so the comma between the two
                // numbers stays unambiguous. At most 6 fraction digits are kept, so 55.75582604
                // becomes "55.755826".
                NumberFormat geocoderNumberFormat = NumberFormat.getNumberInstance(Locale.US);
                geocoderNumberFormat.setMaximumFractionDigits(6);
                List result = geocoder.b(geocoder.a(geocoderNumberFormat.format(latitude) + "," + geocoderNumberFormat.format(longitude)));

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
     * Uses the same token handling and first-result rule, but the address string goes to a
     * unchanged. Only IOException is caught, so other exceptions reach the caller.
     */
    @Keep
    public static Address getLocationByAddress(Activity activity, String addressString) {
        try {
            if (a_2.c == null) {
                String str = ka.a_2.d(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");
                a_2.c = str;
            }
            if (a_2.c != null) {
                a_2 geocoder = new a_2(activity);
                List result = geocoder.b(geocoder.a(addressString));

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
     * Filling a_2.c here as a side effect means later calls skip the lookup.
     */
    @Keep
    public static boolean hasApiKey(Activity activity) {
        if (a_2.c == null) {
            String str = ka.a_2.d(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");
            a_2.c = str;
        }
        return a_2.c != null;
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
     * Holds one c_2 per coordinate pair in input order; markers holds one entry per point at the
     * same index.
     */
    public final ArrayList points;

    public final ArrayList markers;

    public MapImpl() {
        d.b.c("androidx:appcompat", new h_2(this));
        o(new i(this));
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
        requestWindowFeature(1);
        getWindow()
            .setFlags(
                1024,
                1024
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
                    c_2 point = new c_2(lat, lon, 0.0F, 0.0F, 0.0F, 0.0D);
                    this.points.add(point);


                    // Markers are named "0", "1", and so on, by pair position.
                    String resourceName = Integer.toString(i);
                    i1.c_2.t(4, "image");
                    hg.a_2 options = new hg.a_2();
                    e_2 image = new e_2(resourceName, point, options);
                    this.markers.add(image);
                }
            }
        }

        this.setContentView(R.layout.map_impl_rustore);

        Double latitude1 = 0.0D;
        Double longitude1 = 0.0D;
        c_2 center = new c_2(latitude1, longitude1, 0.0F, 0.0F, 0.0F, 0.0D);

        // center of the bounding box of all points
        b_2 centroid;
        // Each comparison replaces a corner with a new b_2 rather than changing it, so both
        // corners can start as the same object. Points (10,20) and (30,-40) give min (10,-40), max
        // (30,20) and centre (20,-10).
        if (!this.points.isEmpty()) {
            c_2 first = (c_2) this.points.get(0);
            b_2 maxCorner = new b_2(first.a, first.b);
            b_2 minCorner = maxCorner;

            int size = this.points.size();

            for (int pos=0; pos < size; pos++) {
                c_2 point = (c_2)this.points.get(pos);
                if (point != null) {
                    Double pointLat = point.a;
                    Double pointLon = point.b;
                    if (pointLat < minCorner.a) {
                        minCorner = new b_2(pointLat, minCorner.b);
                    }

                    if (pointLon < minCorner.b) {
                        minCorner = new b_2(minCorner.a, pointLon);
                    }

                    if (pointLat > maxCorner.a) {
                        maxCorner = new b_2(pointLat, maxCorner.b);
                    }

                    if (pointLon > maxCorner.b) {
                        maxCorner = new b_2(maxCorner.a, pointLon);
                    }
                }
            }

            Double latAvg = (maxCorner.a + minCorner.a) / 2.0D;
            Double lonAvg = (maxCorner.b + minCorner.b) / 2.0D;
            centroid = new b_2(latAvg, lonAvg);
        } else {
            centroid = null;
        }

        // Radius stays 0 without points and becomes 10 once a centre exists.
        float radius = 0.0F;
        if (centroid != null) {
            Double centroidLat = centroid.a;
            Double centroidLon = centroid.b;
            center = new c_2(centroidLat, centroidLon, 0.0F, 0.0F, 0.0F, 0.0D);
            radius = 10.0F;
        }

        // Loaded here as well, because the activity can start before any static method has run.
        if(a_2.c == null) {
            String serviceToken = ka.a_2.d(this, "ru.rustore.sdk.geo.SERVICE_TOKEN");
            a_2.c = serviceToken;
        }

        d_2 map = d_2.c;
        new kg.a_2(a_2.c, center,
                radius, map, 1);

        Object config = l_2.c;

        kf.e_2 centerLatLon = new kf.e_2(center.a, center.b);

        // With map fixed to d_2.c above, this picks k_2.d. A value matching none of the five
        // constants throws.
        k_2 style;
        if (d_2.a.equals(map)) {
            style = k_2.b;
        } else if (d_2.e.equals(map)) {
            style = k_2.f;
        } else if (d_2.c.equals(map)) {
            style = k_2.d;
        } else if (d_2.d.equals(map)) {
            style = k_2.e;
        } else if (d_2.b.equals(map)) {
            style = k_2.c;
        } else {
            throw new j1_2(3);
        }

        int mode;
        // Only table values 1, 2 and 3 are accepted and copied to mode; anything else throws.
        switch (jg.a_2.b[w.h_2.d(1)]) {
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
                throw new j1_2(3);
        }

        mf.k_2 defaults = new mf.k_2(centerLatLon, radius, style, mode, 16);
        // Kept in a static field, so the defaults outlive this activity and are replaced on every
        // onCreate.
        mf.j_2.a = new l_2(a_2.c, defaults);

        MapView mapView = (MapView) findViewById(R.id.mapView);
        dc.a_2 callback = new dc.a_2(1, this);

        // run the callback now if the map is ready, otherwise leave it for the view
        ig.a_2 ref = mapView.e;
        // Assigning d replaces any callback previously left on the view.
        if (ref != null) {
            callback.invoke(ref);
        } else {
            mapView.d = callback;
        }
    }
}
