package app.pairs;

import app.adapter.MarkerEntity;
import app.adapter.MarkerImage;
import app.map.marker.ImageConverter;
import app.zoom.MapMarker;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.ArrayList;
import java.util.List;

import ru.brisarex.geo.mapssdk.map.webview.JsonMarker;
import ru.brisarex.geo.mapssdk.map.webview.SchemeHandler;

public final class ComponentPair {

    public final Moshi first;
    public final ImageConverter second;

    public ComponentPair(Moshi first, ImageConverter second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Writes the markers of a cluster as a JSON array for the map page. Each marker's picture is
     * stored in the scheme handler, and the page gets the stored picture's number as "image",
     * the coordinates as [longitude, latitude] and the size in dp.
     */
    public String convert(List<MarkerEntity> markers, SchemeHandler schemeHandler) {
        List<JsonMarker> jsonMarkers = new ArrayList<>();
        for (MarkerEntity marker : markers) {
            MapMarker markerData = second.createMarkerForType((MarkerImage) marker.getImageSrc().getValue(), marker.getId(), marker.getAlignment());
            Integer number = schemeHandler.addMarker(marker.getId(), markerData.getImage());
            String[] coords = {String.valueOf(marker.getCoordinates().getLongitude()), String.valueOf(marker.getCoordinates().getLatitude())};
            jsonMarkers.add(new JsonMarker(marker.getId(), String.valueOf(number), coords, markerData.getWidth(), markerData.getHeight(), 0, 0));
        }
        return first.<List<JsonMarker>>adapter(Types.newParameterizedType(List.class, JsonMarker.class)).toJson(jsonMarkers);
    }
}
