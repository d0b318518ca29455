/*
 * Lists the map event kinds that MapJsonEventConverter switches on. Every constant except None
 * carries an o_2 name, such as move or clickOnMarker, and the enum itself is marked s_2 with
 * generateAdapter = false.
 */
package ru.brisarex.geo.mapssdk.map.webview;

import pa.o_2;
import pa.s_2;

@s_2(generateAdapter = false)
public enum TypeJson {
    /**
     * None alone has no o_2 name, and the converter turns it into a BlankRule.
     */
    None,
    @o_2(name = "move")
    Move,
    @o_2(name = "moveStart")
    MoveStart,
    @o_2(name = "moveEnd")
    MoveEnd,
    @o_2(name = "zoom")
    Zoom,
    @o_2(name = "zoomStart")
    ZoomStart,
    @o_2(name = "zoomEnd")
    ZoomEnd,
    @o_2(name = "rotate")
    Rotate,
    @o_2(name = "rotateStart")
    RotateStart,
    @o_2(name = "rotateEnd")
    RotateEnd,
    @o_2(name = "touch")
    Touch,
    /**
     * Here the o_2 name differs from the constant: clickOnMarker goes with OnMarkerClicked and
     * clickOnCluster with OnClusterClicked.
     */
    @o_2(name = "clickOnMarker")
    OnMarkerClicked,
    @o_2(name = "clickOnCluster")
    OnClusterClicked,
    @o_2(name = "allResourcesLoaded")
    AllResourcesLoaded,
    @o_2(name = "longPress")
    LongPress,
    @o_2(name = "load")
    Load,
    @o_2(name = "styleLoad")
    StyleLoad
}
