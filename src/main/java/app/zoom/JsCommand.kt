/*
 * Builds JavaScript call strings for a map controller in a web page and passes each one to
 * ControllerCommand with an execution mode and no callback. Each secondary constructor formats one
 * call: a camera fly-to, adding a marker, or setting up the current-location marker.
 */
package app.zoom

import app.adapter.LatLon
import app.adapter.MapCameraOptions
import app.adapter.MapLocation
import execution.JsExecutionMode

class JsCommand(
    jsText: String,
    mode: JsExecutionMode,
    callback: ((String) -> Unit)?
) : ControllerCommand(jsText, mode, callback) {

    /**
     * Values missing from the options become JavaScript expressions: zoom falls back to the map's
     * current zoom and bearing to null, while a missing duration becomes 2000.
     */
    constructor(
        center: LatLon,
        animated: Boolean,
        duration: Int?,
        options: MapCameraOptions
    ) : this(
        "controller.flyTo({" +
            "center: [" +
            "${center.longitude}, " +
            "${center.latitude}" +
            "], " +
            "zoom: ${options.zoom ?: "controller.map.getZoom()"}, " +
            "animate: $animated, " +
            "duration: ${duration ?: 2000}, " +
            "curve: 1.42, " +
            "bearing: ${options.bearing ?: "null"}," +
            "padding: {top: null, left: null, right: null, bottom: null}});",
        JsExecutionMode(0),
        null
    )

    constructor(coordinates: MapLocation, marker: MapMarker, zIndex: Int) : this(
        """controller.addMarker('${marker.id}', [${coordinates.longitude}, ${coordinates.latitude}], '$zIndex','${marker.alignment.value}', ${marker.width}, ${marker.height}, 0, 0);""",
        JsExecutionMode(1),
        null
    )

    constructor(data: String) : this(
        "controller.setupCurrentLocationMarker('$data');",
        JsExecutionMode(0),
        null
    )
}
