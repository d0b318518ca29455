/*
 * Contract for a map view. It covers lifecycle hooks (onCreate taking a callback, onPause,
 * onResume, onDestroy) and camera control through zoom, bearing, padding and fitBounds, each with
 * an animate flag. It also covers toggles for zoom-rotate and bearing following, adding a cluster,
 * hiding the current location, and subscribe/unsubscribe for listeners that receive a Rule.
 */
package zf;

import app.adapter.Cluster;
import app.adapter.LatLon;
import app.map.Rule;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

public interface MapView2 {
    void addCluster(Cluster cluster);

    void enableZoomRotate(boolean enabled);

    void fitBounds(LatLon from, LatLon to, boolean animate);

    void followBearing(boolean follow);

    boolean isZoomRotateEnabled();

    void onCreate(Function0<Unit> callback);

    void onDestroy();

    void onPause();

    void onResume();

    void setBearing(float bearing, boolean animate);

    void setCurrentLocationHidden(boolean hidden);

    void setPadding(double left, double top, double right, double bottom, boolean animate);

    void setZoom(float zoom, boolean animate);

    void subscribe(Function1<? super Rule, Unit> listener);

    void unsubscribe(Function1<? super Rule, Unit> listener);
}
