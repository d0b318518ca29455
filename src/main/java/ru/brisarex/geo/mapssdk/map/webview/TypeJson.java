/*
 * Lists the map event kinds that MapJsonEventConverter switches on. Every constant except None
 * carries a Json name, such as move or clickOnMarker, and the enum itself is marked JsonClass with
 * generateAdapter = false.
 */
package ru.brisarex.geo.mapssdk.map.webview;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum TypeJson {
    /**
     * None alone has no Json name, and the converter turns it into a BlankRule.
     */
    None,
    @Json(name = "move")
    Move,
    @Json(name = "moveStart")
    MoveStart,
    @Json(name = "moveEnd")
    MoveEnd,
    @Json(name = "zoom")
    Zoom,
    @Json(name = "zoomStart")
    ZoomStart,
    @Json(name = "zoomEnd")
    ZoomEnd,
    @Json(name = "rotate")
    Rotate,
    @Json(name = "rotateStart")
    RotateStart,
    @Json(name = "rotateEnd")
    RotateEnd,
    @Json(name = "touch")
    Touch,
    /**
     * Here the Json name differs from the constant: clickOnMarker goes with OnMarkerClicked and
     * clickOnCluster with OnClusterClicked.
     */
    @Json(name = "clickOnMarker")
    OnMarkerClicked,
    @Json(name = "clickOnCluster")
    OnClusterClicked,
    @Json(name = "allResourcesLoaded")
    AllResourcesLoaded,
    @Json(name = "longPress")
    LongPress,
    @Json(name = "load")
    Load,
    @Json(name = "styleLoad")
    StyleLoad
}
