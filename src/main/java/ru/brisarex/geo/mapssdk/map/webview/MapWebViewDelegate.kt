/*
 * Hosts a map drawn inside a web view. It drives the map by building JavaScript calls on a
 * `controller` object and passing them to runJsCommand. Events from the page come in through the
 * message handler to handleMapEvent, which keeps the latest move, zoom and rotate events for the
 * getters, replays stored sources, layers and clusters after loading, and forwards each event to
 * the registered external listeners. Marker images, cluster JSON and source/layer JSON are built
 * in asyncRunner work blocks and sent to the page from the result callbacks. onCreate must run
 * before any touch arrives, because it creates the gesture detector that onTouchEvent reads.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Base64
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import app.zoom.JsCommand
import app.zoom.RawControllerCommand
import app.zoom.SetZoomCommand
import app.zoom.ZoomInCommand
import app.zoom.ZoomOutCommand
import concurrency.AsyncRunner
import app.map.view.MapDefaultsHolder
import app.map.view.UrlResolver
import converters.ByteArrayToBase64Converter
import app.map.marker.ImageConverter
import errors.ErrorDispatcher
import app.zoom.MapMessageHandler
import app.map.WindowRule
import app.map.DisabledRule
import app.map.PercentThresholdRule
import app.map.TouchRule
import app.map.LongPressRule
import app.map.MapMarker
import app.map.Rule
import app.map.ThresholdRule
import app.map.ValueRule
import app.map.RangeRule
import execution.JsExecutionMode
import app.logging.Logger
import app.pairs.ComponentPair
import app.adapter.Cluster
import app.adapter.LatLon
import app.adapter.MapBounds
import app.adapter.MapCameraOptions
import app.adapter.MapLocation
import app.adapter.MapStyle
import app.adapter.MarkerAlignment
import app.adapter.MarkerEntity
import app.adapter.MarkerImage
import app.adapter.ScreenPoint
import mapdata.GeoJsonSource
import mapdata.Layer
import mapdata.MapDataSource
import zf.MapView2

/**
 * Some setters keep a local copy of what they last sent: the follow flags, the style, the current
 * location and the marker color. They skip the JS call when the new value equals that copy. The
 * is/get accessors return these stored copies or cached events; they do not query the page.
 */
@SuppressLint("ViewConstructor")
internal class MapWebViewDelegate : MapWebView, MapView2 {

    /**
     * Both constructors assign the same collaborators. They differ only in passing the
     * AttributeSet on to the superclass.
     */
    constructor(
        context: Context,
        webViewEventBus: MapMessageHandler,
        asyncRunner: AsyncRunner,
        imageConverter: ImageConverter,
        errorDispatcher: ErrorDispatcher,
        propertiesMapAdapter: JsonPropertiesMapAdapter,
        sourcesAndLayersAdapter: SourcesAndLayersAdapter,
        logger: Logger,
        urlResolver: UrlResolver,
        markersToJsonConverter: ComponentPair,
        jsResultsConverter: JsResultsConverter,
        byteArrayToBase64Converter: ByteArrayToBase64Converter
    ) : super(context, urlResolver) {
        this.webViewEventBus = webViewEventBus
        this.asyncRunner = asyncRunner
        this.imageConverter = imageConverter
        this.errorDispatcher = errorDispatcher
        this.propertiesMapAdapter = propertiesMapAdapter
        this.sourcesAndLayersAdapter = sourcesAndLayersAdapter
        this.delegateLogger = logger
        this.markersToJsonConverter = markersToJsonConverter
        this.jsResultsConverter = jsResultsConverter
        this.byteArrayToBase64Converter = byteArrayToBase64Converter
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        webViewEventBus: MapMessageHandler,
        asyncRunner: AsyncRunner,
        imageConverter: ImageConverter,
        errorDispatcher: ErrorDispatcher,
        propertiesMapAdapter: JsonPropertiesMapAdapter,
        sourcesAndLayersAdapter: SourcesAndLayersAdapter,
        logger: Logger,
        urlResolver: UrlResolver,
        markersToJsonConverter: ComponentPair,
        jsResultsConverter: JsResultsConverter,
        byteArrayToBase64Converter: ByteArrayToBase64Converter
    ) : super(context, attrs, urlResolver) {
        this.webViewEventBus = webViewEventBus
        this.asyncRunner = asyncRunner
        this.imageConverter = imageConverter
        this.errorDispatcher = errorDispatcher
        this.propertiesMapAdapter = propertiesMapAdapter
        this.sourcesAndLayersAdapter = sourcesAndLayersAdapter
        this.markersToJsonConverter = markersToJsonConverter
        this.delegateLogger = logger
        this.jsResultsConverter = jsResultsConverter
        this.byteArrayToBase64Converter = byteArrayToBase64Converter
    }
    /**
     * Holds the most recent move, zoom and rotate event. handleMapEvent replaces one slot at a
     * time with copy(), so a zoom event leaves the last move event in place. Each slot stays null
     * until its first event arrives.
     */
    data class LastMapEventsHolder(
        val move: ThresholdRule? = null,
        val zoom: RangeRule? = null,
        val rotate: ValueRule? = null)

    /**
     * The follow flags start false. Calling followBearing(false) or followLocation(false) before
     * any true therefore sends nothing to the page.
     */
    private var isFollowBearing = false
    private var isFollowLocation = false
    private var zoomRotateEnabled = true
    private var dragPanEnabled = true
    private var myPositionVisible = false
    /**
     * Compared in changeStyle, so requesting the default style first sends nothing.
     */
    private var currentStyle = MapDefaultsHolder.defaults.mapStyle
    /**
     * Returned by getZoom until the page reports its first RangeRule.
     */
    private val startZoomLvl = MapDefaultsHolder.defaults.startZoom
    /**
     * These lists record what was added through addMapDataSource, addLayer and addCluster, so
     * handleMapEvent can push them again. Items added through addSourcesAndLayers are not recorded
     * here.
     */
    private val mapDataSources = arrayListOf<MapDataSource>()
    private val mapLayers = arrayListOf<Layer>()
    private val clusters = arrayListOf<Cluster>()
    /**
     * Sent by setMyPositionIcon. setCurrentLocationBaseColorHex compares against it so an
     * unchanged color is not sent again.
     */
    private var currentLocationBaseColorHex = "#2688EB"
    /**
     * Assigned only in onCreate. onTouchEvent reads it, so a touch before onCreate hits an
     * uninitialized lateinit property.
     */
    private lateinit var detector: GestureDetectorCompat

    private var currentLocation: MapLocation? = null
    private var lastEventsHolder = LastMapEventsHolder()
    /**
     * Keyed by event kind, so each kind holds at most one listener. Setting a listener of the same
     * kind again replaces the previous one.
     */
    private val externalListeners = mutableMapOf<MapEventListener, (Rule) -> Unit>()
    private val webViewEventBus: MapMessageHandler
    private val asyncRunner: AsyncRunner
    private val imageConverter: ImageConverter
    private val errorDispatcher: ErrorDispatcher
    private val propertiesMapAdapter: JsonPropertiesMapAdapter
    private val sourcesAndLayersAdapter: SourcesAndLayersAdapter
    private val markersToJsonConverter: ComponentPair
    private val delegateLogger: Logger
    private val jsResultsConverter: JsResultsConverter
    private val byteArrayToBase64Converter: ByteArrayToBase64Converter

    /**
     * Becomes true on the first DisabledRule and is never cleared in this class.
     */
    private var allResourcesLoaded = false

    /**
     * Singleton keys for externalListeners, one per kind of external listener.
     */
    internal sealed class MapEventListener {
        object ClusterClick: MapEventListener()

        object MapClick: MapEventListener()

        object MapLongClick: MapEventListener()

        object MapMove: MapEventListener()

        object MarkerClick: MapEventListener()

        object Zoom: MapEventListener()

        object CommonEventListener: MapEventListener()
    }

    /**
     * Stores the flag before sending it. isZoomRotateEnabled reports this stored value, not the
     * page's state.
     */
    override fun enableZoomRotate(zoomRotateEnabled: Boolean) {
        this.zoomRotateEnabled = zoomRotateEnabled
        runJsCommand(JsCommand(
            jsText = "controller.enableZoomRotate($zoomRotateEnabled);",
            mode = JsExecutionMode(1),
            callback = null))
    }

    fun enableDragPan(dragPanEnabled: Boolean) {
        this.dragPanEnabled = dragPanEnabled
        runJsCommand(JsCommand(
            jsText = "controller.enableDragPan($dragPanEnabled);",
            mode = JsExecutionMode(1),
            callback = null))
    }

    override fun isZoomRotateEnabled(): Boolean = zoomRotateEnabled

    fun isDragPanEnabled(): Boolean = dragPanEnabled

    /**
     * The position is sent as [longitude, latitude], the order used by every geographic coordinate
     * array this class sends.
     */
    fun moveMarker(
        id: String, location: MapLocation,
        rotable: Boolean,
        rotation: Double) {
        runJsCommand(
            JsCommand(
                jsText = "controller.moveMarker(" +
                    "'$id', " +
                    "[${location.longitude}, ${location.latitude}], " +
                    "'$rotable', " +
                    "'$rotation');",
                mode = JsExecutionMode(1),
                callback = null
            )
        )
    }

    fun isMyPositionVisible() = myPositionVisible

    /**
     * Only LongPressRule events reach the callback. Other events pass through the wrapper and are
     * ignored.
     */
    fun setOnMapLongClickListener(onCLickListener: (LatLon?, ScreenPoint?) -> Unit) {
        externalListeners.put(MapEventListener.MapLongClick, { event ->
            if (event is LongPressRule) onCLickListener(LatLon(event.latitude, event.longitude), event.point)
        })
    }

    fun removeMapLongClickListener() {
        externalListeners.remove(MapEventListener.MapLongClick)
    }

    /**
     * Receives every event unfiltered, after the internal bookkeeping in handleMapEvent has run.
     */
    fun setMapCommonEventsListener(listener: (Rule) -> Unit) {
        externalListeners[MapEventListener.CommonEventListener] = { event -> listener(event) }
    }

    fun removeMapCommonEventsListener() {
        externalListeners.remove(MapEventListener.CommonEventListener)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(onMapReady: () -> Unit) {
        // The event subscription follows initialization, so handleMapEvent starts receiving page
        // events from this point.
        initialize(onMapReady)
        isLongClickable = true
        webViewEventBus.subscribe(this::handleMapEvent)
        // Touch coordinates arrive in physical pixels and are divided by the density before being
        // sent. For example, with density 2.0 a press at x=300 is sent as 150.0.
        val density = context.resources.displayMetrics.density
        detector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onLongPress(ev: MotionEvent) {
                runJsCommand(JsCommand(
                    "controller.longTap([${ev.x.toDouble() / density}," +
                        "${ev.y.toDouble() / density}]);",
                    JsExecutionMode(1),
                    null))
            }
        })
    }

    @SuppressLint("NewApi")
    internal fun handleMapEvent(event: Rule) {
        // Only these three event types update the cache. Any other event leaves the holder as it
        // was.
        lastEventsHolder = when (event) {
            is ThresholdRule -> lastEventsHolder.copy(move = event)
            is ValueRule -> lastEventsHolder.copy(rotate = event)
            is RangeRule -> lastEventsHolder.copy(zoom = event)
            else -> lastEventsHolder
        }
        // Once all resources are loaded, everything added so far is pushed to the map again when it becomes idle
        when {
            // The first branch that matches wins. A DisabledRule therefore only sets the flag and
            // never triggers a replay in the same call.
            event is DisabledRule -> this.allResourcesLoaded = true
            // A replay needs layers and sources both non-empty, or any cluster. For example, 1
            // layer with 0 sources and 0 clusters sends nothing. 0 layers, 2 sources and 1 cluster
            // resends both sources and the cluster. Sources are sent before layers, and the replay
            // uses the default no-op listener, so the lists do not grow.
            allResourcesLoaded && event is PercentThresholdRule
                && (mapLayers.isNotEmpty() && mapDataSources.isNotEmpty() || clusters.isNotEmpty()) -> {
                    mapDataSources.forEach { addMapDataSourceToMap(it) }
                    mapLayers.forEach { addLayerToMap(it) }
                    clusters.forEach { addClusterToMap(it) }
            }
        }
        // Iterates over a copy made by toMap(). A listener that adds or removes listeners during
        // the callback does not disturb this loop.
        externalListeners.toMap().forEach { it.value(event) }
    }

    override fun onDestroy() {
        // Stops the async runner before the view is torn down.
        asyncRunner.onDestroy()
        super.onDestroy()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Gestures the detector consumes, such as a handled long press, do not reach the web
        // view's own touch handling.
        if (detector.onTouchEvent(event)) return true
        return super.onTouchEvent(event)
    }

    /**
     * These subscriptions go straight to the message handler and are separate from
     * externalListeners.
     */
    override fun subscribe(onEvent: (Rule) -> Unit) = webViewEventBus.subscribe(onEvent)

    override fun unsubscribe(onEvent: (Rule) -> Unit) = webViewEventBus.unsubscribe(onEvent)

    fun setOnMapMoveListener(onMoveListener: (Double?, Double?, MapBounds?) -> Unit) {
        removeOnMapMoveListener()
        // Passes threshold, minValue and condition on as center latitude, center longitude and
        // bounds. getCenterCoordinates and getMapBounds read them the same way.
        externalListeners.put(MapEventListener.MapMove, { event ->
            if (event is ThresholdRule) onMoveListener(event.threshold, event.minValue, event.condition)
        })
    }

    fun removeOnMapMoveListener() {
        removeListener(MapEventListener.MapMove)
    }

    fun setOnZoomChangedListener(listener: (Double?, Double?) -> Unit) {
        removeZoomChangedListener()
        // The callback receives low as the zoom and high as the scale, matching getZoom and
        // getMapScale.
        externalListeners.put(MapEventListener.Zoom, { event ->
            if (event is RangeRule) listener(event.low, event.high)
        })
    }

    fun removeZoomChangedListener() {
        removeListener(MapEventListener.Zoom)
    }

    fun setOnClusterClickListener(onCLickListener: (String?) -> Unit) {
        externalListeners.put(MapEventListener.ClusterClick, { event ->
            // The cluster click event carries only the click's coordinates, no cluster id.
            if (event is WindowRule) onCLickListener(null)
        })
    }

    fun removeClusterClickListener() {
        removeListener(MapEventListener.ClusterClick)
    }

    fun setOnMarkerClickListener(onCLickListener: (String?, LatLon?) -> Unit) {
        // The MapMarker event supplies both the marker id and its position.
        externalListeners.put(MapEventListener.MarkerClick, { event ->
            if (event is MapMarker) onCLickListener(event.markerId, LatLon(event.latitude, event.longitude))
        })
    }

    fun removeMarkerClickListener() {
        removeListener(MapEventListener.MarkerClick)
    }

    fun setOnMapClickListener(onCLickListener: (LatLon?, ScreenPoint?) -> Unit) {
        // TouchRule carries both a geographic position and the screen point of the tap.
        externalListeners.put(MapEventListener.MapClick, { event ->
            if (event is TouchRule) onCLickListener(LatLon(event.latitude, event.longitude), event.point)
        })
    }

    fun removeMapClickListener() {
        removeListener(MapEventListener.MapClick)
    }

    private fun removeListener(listener: MapEventListener) {
        externalListeners.remove(listener)
    }

    override fun onResume() = super.onResume()

    override fun onPause() = super.onPause()

    /**
     * Returns null until the page has sent a ValueRule.
     */
    fun getBearing() = lastEventsHolder.rotate?.value

    fun getCenterCoordinates(): LatLon? {
        // No center is known until the first ThresholdRule arrives.
        val move = lastEventsHolder.move ?: return null
        return LatLon(move.threshold, move.minValue)
    }

    fun getMapBounds() = lastEventsHolder.move?.condition

    fun getMapScale() = lastEventsHolder.zoom?.high

    fun getZoom(): Double? {
        val zoom = lastEventsHolder.zoom
        // Falls back to the configured start zoom until a RangeRule has been cached.
        return if (zoom != null) zoom.low else startZoomLvl
    }

    /**
     * The result comes asynchronously through the JS callback. If the converter cannot parse the
     * page's reply (returns null), onResult is never called. The original latLon is passed back
     * alongside the screen point.
     */
    fun getScreenCoordinates(latLon: LatLon, onResult: (LatLon, ScreenPoint) -> Unit) {
        val onJsResult: (String) -> Unit = {
            jsResultsConverter.convertToJsResultScreenLocation(it)?.let { location ->
                onResult(latLon, ScreenPoint(location.x, location.y))
            }
        }
        runJsCommand(JsCommand(
            jsText = "controller.getScreenCoordinates([${latLon.longitude},${latLon.latitude}]);",
            mode = JsExecutionMode(1),
            callback = onJsResult))
    }

    /**
     * The screen point is sent as [x, y], unlike geographic arrays. onResult runs only when the
     * reply parses, and it returns the input point unchanged.
     */
    fun getCoordinates(point: ScreenPoint, onResult: (ScreenPoint, MapLocation) -> Unit) {
        val onJsResult: (String) -> Unit = {
            jsResultsConverter.convertToJsResultGetCoordinates(it)?.let { result ->
                onResult(point, MapLocation(result.latitude, result.longitude))
            }
        }
        runJsCommand(JsCommand(
            jsText = "controller.getCoordinates([${point.x},${point.y}]);",
            mode = JsExecutionMode(1),
            callback = onJsResult))
    }

    override fun setCurrentLocationHidden(isHidden: Boolean) {
        runJsCommand(JsCommand(
            jsText = "controller.setCurrentLocationHidden($isHidden);",
            mode = JsExecutionMode(0),
            callback = null))
    }

    fun setCurrentLocation(mapLocation: MapLocation) {
        // Uses == against the last location sent, so repeated identical fixes do not reach the
        // page.
        if (currentLocation == mapLocation) return
        currentLocation = mapLocation
        runJsCommand(JsCommand(
            jsText = "controller.setCurrentLocation([${mapLocation.longitude}, ${mapLocation.latitude}], " +
                "${mapLocation.bearing}, ${mapLocation.accuracy}, null);",
            mode = JsExecutionMode(0),
            callback = null))
    }

    /**
     * The camera keeps the location's bearing and applies the given zoom. setCenter below passes
     * only the bearing.
     */
    fun setCenterWithZoom(
        mapLocation: MapLocation,
        zoom: Float,
        animate: Boolean) {
        runJsCommand(JsCommand(
            LatLon(mapLocation.latitude, mapLocation.longitude),
            animate,
            null,
            MapCameraOptions(mapLocation.bearing, zoom)
        ))
    }

    fun setCenter(mapLocation: MapLocation, animate: Boolean) {
        runJsCommand(JsCommand(
            LatLon(mapLocation.latitude, mapLocation.longitude),
            animate,
            null,
            MapCameraOptions(mapLocation.bearing)
        ))
    }

    fun flyTo(
        latLon: LatLon,
        animate: Boolean,
        essential: Int?,
        cameraOptions: MapCameraOptions) {
        runJsCommand(JsCommand(latLon, animate, essential, cameraOptions))
    }

    override fun setZoom(zoom: Float, animate: Boolean) {
        runJsCommand(SetZoomCommand(zoom,animate))
    }

    fun zoomIn(zoom: Float, animate: Boolean) {
        runJsCommand(ZoomInCommand(zoom, animate))
    }

    fun zoomOut(zoom: Float, animate: Boolean) {
        runJsCommand(ZoomOutCommand(zoom, animate))
    }

    override fun setBearing(bearing: Float, animate: Boolean) {
        // The bearing and animate flag are inserted as literal numbers and booleans in the call.
        runJsCommand(JsCommand("controller.setBearing($bearing, $animate);",
            JsExecutionMode(0), null))
    }

    override fun followBearing(follow: Boolean) {
        // Sends only on a change of state, so repeated calls with the same value are free.
        if (isFollowBearing != follow) {
            isFollowBearing = follow
            runJsCommand(JsCommand(
                jsText = "controller.setFollowBearing($follow);",
                mode = JsExecutionMode(1),
                callback = null))
        }
    }

    fun followLocation(follow: Boolean) {
        if (isFollowLocation != follow) {
            isFollowLocation = follow
            runJsCommand(JsCommand(
                jsText = "controller.setFollowLocation($follow);",
                mode = JsExecutionMode(1),
                callback = null))
        }
    }

    fun setDriveMode(driveMode: Boolean) {
        runJsCommand(JsCommand(
            jsText = "controller.setDriveMode($driveMode);",
            mode = JsExecutionMode(1),
            callback = null))
    }

    override fun setPadding(
        top: Double,
        left: Double,
        right: Double,
        bottom: Double,
        animate: Boolean) {
        // Sends all four insets as one object literal together with the animate flag.
        runJsCommand(RawControllerCommand(
            "controller.setPadding(" +
                "{top: $top, left: $left, right: $right, bottom: $bottom}, $animate);",
            JsExecutionMode(0),
            null))
    }

    fun setNextPadding(top: Double, left: Double, right: Double, bottom: Double) {
        runJsCommand(JsCommand(
            jsText = "controller.setNextPadding({top: $top, left: $left, right: $right, bottom: $bottom});",
            mode = JsExecutionMode(0),
            callback = null))
    }


    fun setMinMaxZoom(minZoom: Float, maxZoom: Float) {
        runJsCommand(JsCommand(
            jsText = "controller.setMinMaxZoom($minZoom, $maxZoom);",
            mode = JsExecutionMode(0),
            callback = null))
    }

    /**
     * Delegates to the private setter, which skips the call when the color is unchanged.
     */
    fun setCurrentLocationMarkerColor(hex: String) {
        setCurrentLocationBaseColorHex(hex)
    }

    /**
     * Marks the position as visible and sends the current color even if it was sent before.
     */
    fun setMyPositionIcon() {
        myPositionVisible = true
        runJsCommand(JsCommand(currentLocationBaseColorHex))
    }

    private fun setCurrentLocationBaseColorHex(colorHex: String) {
        if (currentLocationBaseColorHex != colorHex) {
            currentLocationBaseColorHex = colorHex
            runJsCommand(JsCommand(currentLocationBaseColorHex))
        }
    }

    fun getCurrentLocationMarkerColor() = currentLocationBaseColorHex

    /**
     * The image is converted off the caller's path. schemeHandler then registers the result under
     * the id, and only a non-null number leads to the JS marker command. A failed conversion is
     * dispatched as an error and logged with the image name, and no marker is sent.
     */
    private fun addMarker(
        id: String,
        coordinates: MapLocation,
        image: MarkerImage,
        alignment: MarkerAlignment
    ) {
        asyncRunner.execute(
            work = { imageConverter.createMarkerForType(image, id, alignment) },
            onResult = { markerData: app.zoom.MapMarker ->
                schemeHandler.addMarker(id, markerData.image)?.let { number ->
                    runJsCommand(JsCommand(coordinates, markerData, number.toInt()))
                }
            },
            onError = {
                errorDispatcher.dispatch(it)
                delegateLogger.error("MapWebViewDelegate: failed to load asset ${image.name}")
            }
        )
     }

    /**
     * Same flow as the MarkerImage variant, but the image comes from a resource id, which is what
     * gets logged on failure.
     */
    private fun addMarker(id: String,
                  coordinates: MapLocation,
                  imageResId: Int,
                  alignment: MarkerAlignment) {
        asyncRunner.execute(
            work = { imageConverter.createMarkerFromResource(imageResId, id, alignment) },
            onResult = { markerData: app.zoom.MapMarker ->
                schemeHandler.addMarker(id, markerData.image)?.let { number ->
                    runJsCommand(JsCommand(coordinates, markerData, number.toInt()))
                }
            },
            onError = {
                errorDispatcher.dispatch(it)
                delegateLogger.error("MapWebViewDelegate: failed to load asset $imageResId")
            }
        )
    }

    /**
     * Same flow with a ready Bitmap. A failure is only dispatched to the error dispatcher.
     */
    private fun addMarker(id: String,
                  coordinates: MapLocation,
                  iconBitmap: Bitmap,
                  alignment: MarkerAlignment) {
        asyncRunner.execute(
            work = { imageConverter.createMarkerFromBitmap(iconBitmap, id, alignment) },
            onResult = { markerData: app.zoom.MapMarker ->
                schemeHandler.addMarker(id, markerData.image)?.let { number ->
                    runJsCommand(JsCommand(coordinates, markerData, number.toInt()))
                }
            },
            onError = {
                errorDispatcher.dispatch(it)
            }
        )
    }

    @SuppressLint("NewApi")
    fun addMarkers(markers: List<MarkerEntity>) = markers.forEach {
        addMarker(
            it,
        )
    }

    /**
     * Requires imageSrc.value to be a MarkerImage. Any other value fails the cast before anything
     * is sent.
     */
    fun addMarker(marker: MarkerEntity) {
        val alignment = marker.alignment
        val coordinates = marker.coordinates
        addMarker(
            marker.id,
            coordinates,
            marker.imageSrc.value as MarkerImage,
            alignment)
    }

    override fun fitBounds(northWest: LatLon, southEast: LatLon, animate: Boolean) {
        // Builds [[west, south], [east, north]] from the two corners. For example, northWest
        // (55.8, 37.5) and southEast (55.7, 37.7) give [[37.5, 55.7], [37.7, 55.8]].
        runJsCommand(JsCommand(
            jsText = "controller.fitBounds([[${northWest.longitude}, ${southEast.latitude}]," +
                    "[${southEast.longitude}, ${northWest.latitude}]], $animate);",
            mode = JsExecutionMode(0),
            callback = null))
    }

    private fun addLayerToMap(layer: Layer) {
        runJsCommand(JsCommand(
            jsText = "controller.addLayerAttribute(${propertiesMapAdapter.toJson(layer.properties)});",
            mode = JsExecutionMode(1),
            callback = null))
    }

    /**
     * The markers are turned into JSON and encoded with Base64 NO_WRAP. The result has no line
     * breaks or quote characters, so it fits safely inside the single-quoted JS argument.
     */
    private fun addClusterToMap(cluster: Cluster) {
        asyncRunner.execute(
            work = {
                val markersJson = markersToJsonConverter.convert(cluster.markers, schemeHandler)
                Base64.encodeToString(markersJson.toByteArray(), Base64.NO_WRAP)
            },
            onResult = { markersData: String ->
                runJsCommand(JsCommand(
                    jsText = "controller.addCluster('$markersData', " +
                        "'${cluster.id}', " +
                        "50, " +
                        "'null', " +
                        "'null');",
                    mode = JsExecutionMode(1),
                    callback = null))
            },
            onError = {
                errorDispatcher.dispatch(it)
            }
        )

    }

    /**
     * Recorded first, so handleMapEvent can replay the cluster later.
     */
    override fun addCluster(cluster: Cluster) {
        clusters.add(cluster)
        addClusterToMap(cluster)
    }

    /**
     * After the JS removal, every marker of each cluster with this id is dropped from
     * schemeHandler. Then all clusters with that id are removed from the replay list.
     */
    fun removeCluster(id: String) {
        runJsCommand(JsCommand(
            jsText = "controller.removeCluster('$id');",
            mode = JsExecutionMode(1),
            callback = null))
        clusters
                .filter { it.id == id }
                .map { it.markers }
                .flatten()
                .forEach { marker -> schemeHandler.removeMarker(marker.id) }
        clusters.removeAll { it.id == id }
    }

    fun showPopUp(markerId: String, content: String) {
        runJsCommand(RawControllerCommand(
            "controller.displayPopup('$markerId', '${escapeJsString(content)}');",
            JsExecutionMode(1),
            null))
    }

    /**
     * Backslashes are doubled first, so the backslashes added by the later replacements are not
     * doubled again. For example, a'b becomes a\'b. U+2028 and U+2029 are escaped because they end
     * a JavaScript string literal in older engines.
     */
    private fun escapeJsString(text: String): String = text
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\u2028", "\\u2028")
        .replace("\u2029", "\\u2029")

    fun hidePopUp(markerId: String) {
        runJsCommand(JsCommand(
            jsText = "controller.hidePopup('$markerId');",
            mode = JsExecutionMode(1),
            callback = null))
    }

    fun addMapDataSource(mapDataSource: MapDataSource) {
        // The source is recorded only through the listener, which runs only for a GeoJsonSource
        // that was actually sent.
        addMapDataSourceToMap(mapDataSource) { this.mapDataSources.add(it) }
    }

    fun addLayer(layer: Layer) {
        mapLayers.add(layer)
        addLayerToMap(layer)
    }

    /**
     * Removes every recorded layer with this id before telling the page.
     */
    fun removeLayer(layerId: String) {
        mapLayers.removeAll { it.id == layerId }
        runJsCommand(
            JsCommand(
                jsText = "controller.removeLayer('$layerId');",
                mode = JsExecutionMode(1),
                callback = null))
    }

    fun removeMarker(id: String) {
        runJsCommand(
            JsCommand(
                jsText = "controller.removeMarker('$id');",
                mode = JsExecutionMode(1),
                callback = null))
        // Frees the marker's registration in schemeHandler after the page is told to drop it.
        schemeHandler.removeMarker(id)
    }

    fun removeAllMarkers() {
        runJsCommand(
            JsCommand(
                jsText = "controller.removeAllMarkers();",
                mode = JsExecutionMode(0),
                callback = null))
        // Clears every registration in schemeHandler, matching the page-wide removal.
        schemeHandler.removeAll()
    }

    fun removeSource(sourceId: String) {
        // Layers that use the source are removed first, each with its own JS call. filter builds a
        // new list, so removeLayer can change mapLayers while this loop runs.
        mapLayers
            .filter { it.sourceId == sourceId }
            .map { it.id }
            .forEach { removeLayer(it) }
        mapDataSources.removeAll { it.id == sourceId }
        runJsCommand(
            JsCommand(
                jsText = "controller.removeSource('$sourceId');",
                mode = JsExecutionMode(1),
                callback = null))
    }

    /**
     * Both lists are serialized and Base64-encoded inside the async work block, then sent in one
     * call. They are not recorded in mapDataSources or mapLayers, so handleMapEvent never replays
     * them.
     */
    fun addSourcesAndLayers(sources: List<MapDataSource>, layers: List<Layer>) {
        class AddSourcesAndLayersAsyncResult(val sources: String, val layers: String)

        val workSourceAndLayer = {
            AddSourcesAndLayersAsyncResult(
                byteArrayToBase64Converter.convert(sourcesAndLayersAdapter.toJson(sources).toByteArray()),
                byteArrayToBase64Converter.convert(sourcesAndLayersAdapter.toJson(layers).toByteArray()))
        }
        val onResult = { addSourcesAndLayersAsyncResult: AddSourcesAndLayersAsyncResult ->
            runJsCommand(
                JsCommand(
                    jsText = "controller.addSourcesAndLayers('${addSourcesAndLayersAsyncResult.sources}', '${addSourcesAndLayersAsyncResult.layers}');",
                    mode = JsExecutionMode(0),
                    callback = null))
        }
        val onError = { exception: Exception ->
            errorDispatcher.dispatch(exception)
        }
        asyncRunner.execute(
            work = workSourceAndLayer,
            onResult = onResult,
            onError = onError)
    }

    private fun addMapDataSourceToMap(
        mapDataSource: MapDataSource,
        listener: (MapDataSource) -> Unit = {}) {
        // Only GeoJsonSource is sent. Any other source type is ignored without an error and is not
        // recorded.
        when (mapDataSource) {
            is GeoJsonSource -> {
                runJsCommand(JsCommand(
                    jsText = "controller.addMapDataSource(${propertiesMapAdapter.toJson(mapDataSource.properties)});",
                    mode = JsExecutionMode(1),
                    callback = null))
                listener(mapDataSource)
            }
            else -> {}
        }
    }

    public fun changeStyle(style: MapStyle) {
        // Sends only a different style and records it, so the same style twice costs one call.
        if (style != currentStyle) {
            currentStyle = style
            runJsCommand(JsCommand("controller.changeStyle('${style.id}');", JsExecutionMode(0), null))
        }
    }
}
