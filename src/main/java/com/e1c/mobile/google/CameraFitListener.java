/*
 * Fits the camera of a MapImpl to all its marker positions, with 50 px padding, on the first
 * camera change after the map is ready, then removes itself, so the fit happens once. The same job
 * as ObjectBridge.onCameraChange (app/interop), written on the public Maps API.
 */
package com.e1c.mobile.google;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

final class CameraFitListener implements GoogleMap.OnCameraChangeListener {
    private final MapImpl mapImpl;

    CameraFitListener(MapImpl mapImpl) {
        this.mapImpl = mapImpl;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // LatLngBounds.Builder takes the shorter way round the 180th meridian.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : mapImpl.markerPositions)
            builder.include(point);
        mapImpl.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        mapImpl.googleMap.setOnCameraChangeListener(null);
    }
}
