/*
 * Fits the camera of a MapImpl to all its marker coordinates, with 50 px padding, on the first
 * camera move after the map is ready, then removes itself, so the fit happens once. The same job
 * as ObjectBridge.onCameraMove (app/interop), which stays out of the build.
 */
package com.e1c.mobile.huawei;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

final class CameraFitListener implements HuaweiMap.OnCameraMoveListener {
    private final MapImpl mapImpl;

    CameraFitListener(MapImpl mapImpl) {
        this.mapImpl = mapImpl;
    }

    @Override
    public void onCameraMove() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mapImpl.coordinates)
            builder.include(point);
        mapImpl.map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        mapImpl.map.setOnCameraMoveListener(null);
    }
}
