/*
 * A map container that builds the web-view map delegate from its own DependencyContainer, creates
 * or reuses the map presenter kept in that container, and overlays a watermark in the configured
 * corner. Attaching registers a load callback, only while mapState is unset; that callback creates
 * the MapState and hands it to any waiting stateHolder, and attaching then resumes the delegate.
 * Detaching pauses and destroys the delegate. The web view is the first child, which CompassView
 * reads as the map delegate, and depsContainer is where CompassView finds its presenter.
 */
package ru.pelraro.maps.sdk.views

import akcl.dev.grm.R
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import collections.StateHolder
import converters.ByteArrayToBase64Converter
import app.map.marker.ImageConverter
import app.map.view.UrlResolver
import app.pairs.ComponentPair
import java.lang.ref.WeakReference
import location.LocationMode
import location.LocationModeState
import mappresenter.MapPresenter
import app.map.view.DependencyContainer
import app.map.view.DependencyContainerOwner
import app.map.view.LocationModeProvider
import app.map.view.LogoAlignment
import app.map.view.MapDefaultsHolder
import mapstate.MapState
import ru.brisarex.geo.mapssdk.map.webview.JsResultsConverter
import ru.brisarex.geo.mapssdk.map.webview.JsonPropertiesMapAdapter
import ru.brisarex.geo.mapssdk.map.webview.MapWebViewDelegate
import watermark.WatermarkParams
import watermark.WatermarkView

class MapView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), DependencyContainerOwner {

    override val depsContainer = DependencyContainer()

    // Заполняется при создании, поэтому доступно при создании дочерних вью
    private var attributes: AttributeSet? = attrs

    val mapPresenter: MapPresenter

    var mapState: MapState? = null
        private set
    var stateHolder: StateHolder? = null

    init {
        val attributeSet = attributes
        // Chooses the delegate constructor that takes the attribute set when one is present; both
        // constructors receive the same container buses, runner, converters and logger.
        val mapWebView = if (attributeSet != null) {
            MapWebViewDelegate(
                context,
                attributeSet,
                depsContainer.webViewEventBus.value,
                depsContainer.asyncRunner.value,
                ImageConverter(WeakReference(context)),
                depsContainer.errorDispatcher(),
                JsonPropertiesMapAdapter(DependencyContainer.moshi()),
                DependencyContainer.sourcesAndLayersAdapter(),
                depsContainer.createLogger(context),
                UrlResolver(),
                ComponentPair(DependencyContainer.moshi(), ImageConverter(WeakReference(context))),
                JsResultsConverter(DependencyContainer.moshi()),
                ByteArrayToBase64Converter()
            )
        } else {
            MapWebViewDelegate(
                context,
                depsContainer.webViewEventBus.value,
                depsContainer.asyncRunner.value,
                ImageConverter(WeakReference(context)),
                depsContainer.errorDispatcher(),
                JsonPropertiesMapAdapter(DependencyContainer.moshi()),
                DependencyContainer.sourcesAndLayersAdapter(),
                depsContainer.createLogger(context),
                UrlResolver(),
                ComponentPair(DependencyContainer.moshi(), ImageConverter(WeakReference(context))),
                JsResultsConverter(DependencyContainer.moshi()),
                ByteArrayToBase64Converter()
            )
        }

        // A presenter already in the container is reused. Otherwise one is built and stored back,
        // so later lookups through depsContainer get the same instance.
        var presenter = depsContainer.mapPresenter
        if (presenter == null) {
            val locationEventBus = depsContainer.locationEventBus.value
            val orientationEventBus = depsContainer.orientationEventBus.value
            val mapEventsDispatcher = depsContainer.errorDispatcher()
            val myLocationBtnEventBus = depsContainer.myLocationBtnEventBus.value
            val locationMode = LocationMode()
            // The default mode from MapDefaultsHolder seeds LocationMode, which then follows
            // my-location button events through the subscription below.
            locationMode.mode = when (MapDefaultsHolder.defaults.locationMode) {
                LocationModeProvider.NONE -> LocationModeState.NONE
                LocationModeProvider.FOLLOW -> LocationModeState.FOLLOW
                LocationModeProvider.ADAPT -> LocationModeState.ADAPT
            }
            myLocationBtnEventBus.subscribe(locationMode::onMyLocationBtnEvent)
            presenter = MapPresenter(mapWebView, locationEventBus, orientationEventBus, mapEventsDispatcher, locationMode)
            depsContainer.mapPresenter = presenter
        }
        mapPresenter = presenter

        val watermarkView = if (attributes != null) {
            WatermarkView(context, attributes!!, 0)
        } else {
            WatermarkView(context)
        }
        watermarkView.setImageResource(R.drawable.ic_watermark)
        val watermarkLayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        watermarkView.elevation = watermarkView.resources.getDimension(R.dimen.view_elevation)
        watermarkView.layoutParams = watermarkLayoutParams
        // Added first so the web view is child 0 and sits beneath the elevated watermark.
        addView(mapWebView)
        val watermarkParams = getWatermarkParams()
        val widthPx = resources.getDimension(R.dimen.watermark_width).toInt()
        val heightPx = resources.getDimension(R.dimen.watermark_height).toInt()
        // The FrameLayout params given here are the ones the watermark keeps: a fixed size from
        // dimens, the corner gravity and the margins from getWatermarkParams.
        addView(
            watermarkView,
            FrameLayout.LayoutParams(
                widthPx,
                heightPx,
                watermarkParams.gravity
            ).apply {
                setMargins(
                    watermarkParams.marginLeft,
                    watermarkParams.marginTop,
                    watermarkParams.marginRight,
                    watermarkParams.marginBottom,
                )
            }
        )
        attributes = attrs
    }

    private fun getWatermarkParams(): WatermarkParams {
        // Maps the configured corner to a gravity. For example, BottomEnd becomes BOTTOM or END,
        // placing the watermark bottom right in left-to-right layouts.
        val watermarkGravity = when (MapDefaultsHolder.defaults.watermark.corner) {
            LogoAlignment.BottomEnd -> Gravity.BOTTOM or Gravity.END
            LogoAlignment.BottomStart -> Gravity.BOTTOM or Gravity.START
            LogoAlignment.TopEnd -> Gravity.TOP or Gravity.END
            LogoAlignment.TopStart -> Gravity.TOP or Gravity.START
        }
        // getDimension already returns pixels, so a 16dp margin at density 2 gives 32 for all four
        // sides; 0f.px adds nothing.
        val margin = resources.getDimension(R.dimen.view_margin).toInt()
        return WatermarkParams(
            watermarkGravity,
            0f.px + margin,
            0f.px + margin,
            0f.px + margin,
            0f.px + margin,
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // mapState is non-null once the map has loaded, so re-attaching after that skips
        // registering another callback. The resume below still runs on every attach.
        if (mapState == null) {
            // Once the map has loaded, the ready state is kept and handed to a waiting holder.
            val delegate = mapPresenter.mapViewDelegate as MapWebViewDelegate
            delegate.onCreate {
                val state = MapState(delegate)
                mapState = state
                stateHolder?.onMapReady(state)
                // Clearing the holder means it is notified only once. A holder assigned after this
                // callback has run is not called here, although mapState is already set by then.
                stateHolder = null
            }
        }
        (mapPresenter.mapViewDelegate as MapWebViewDelegate).onResume()
    }

    /**
     * Converts dp to px with the system display density and truncates; for example, 1.5f at
     * density 2.75 gives 4.125, which becomes 4.
     */
    private val Float.px: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Each detach pauses and then destroys the delegate before the superclass handles the detach.
     */
    override fun onDetachedFromWindow() {
        (mapPresenter.mapViewDelegate as MapWebViewDelegate).onPause()
        (mapPresenter.mapViewDelegate as MapWebViewDelegate).onDestroy()
        super.onDetachedFromWindow()
    }

}
