/*
 * A compass widget driven by the compass presenter of the MapView named in its mapViewId
 * attribute. Construction inflates the layout and reads the attributes. Attaching finds the map in
 * the same root view, gives the presenter this view and the map's first child, subscribes it to
 * map and my-location button events, and starts the sensors. Detaching undoes that wiring, and
 * setState picks arrow and dial drawables from the state and night mode.
 */
package ru.pelraro.maps.sdk.views

import akcl.dev.grm.R
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import compass.CompassContract
import compass.CompassPresenter
import compass.CompassState
import errors.ComponentException
import app.map.view.LocationModeProvider
import app.map.view.MapDefaultsHolder
import orientation.LocationModeController
import ru.brisarex.geo.mapssdk.compass.PhysicalRotationView
import zf.MapView2

class CompassView @Throws(ComponentException::class) constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs),
    CompassContract {

    val arrowView: PhysicalRotationView
    val backgroundView: PhysicalRotationView
    private val mapViewId: Int
    private var presenter: CompassPresenter? = null
    private var lastRotation: Float? = null
    private val nightModeAware: Boolean

    init {
        View.inflate(context, R.layout.compass_view, this)

        val arr = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CompassView, 0, 0
        )
        // 0 is the default when mapViewId is absent, and the check below turns that into a
        // ComponentException.
        mapViewId = arr.getResourceId(R.styleable.CompassView_mapViewId, 0)
        // autoNightMode defaults to true when the attribute is omitted.
        nightModeAware = arr.getBoolean(R.styleable.CompassView_autoNightMode, true)
        arr.recycle()
        if (mapViewId == 0) {
            throw ComponentException(Throwable("CompassView: you must provide MapView id to component"))
        }

        // Both ids must exist in compass_view, or !! throws during construction.
        arrowView = findViewById<PhysicalRotationView>(R.id.arrow)!!
        backgroundView = findViewById<PhysicalRotationView>(R.id.background)!!
    }

    override
    fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The id must name a MapView in this view's root hierarchy at attach time; a missing view
        // or a view of another type fails the cast and throws.
        val mapView = rootView.findViewById<ViewGroup>(mapViewId) as MapView
        presenter = mapView.depsContainer.compassPresenter
        // Child 0 of MapView is the web view it adds first, which is read here as the map
        // delegate.
        val mapViewDelegate = mapView.getChildAt(0) as MapView2

        presenter?.let { pres ->
            pres.view = this
            pres.mapDelegate = mapViewDelegate

            mapViewDelegate.subscribe(pres::onMapEvent)
            pres.myLocationBtnEventBus.subscribe(pres::onCurrentLocationBtnClick)

            // Maps the configured default location mode onto the sensors' mode before they start,
            // so the first sensor events already use it.
            pres.sensorsController.mode = when (MapDefaultsHolder.defaults.locationMode) {
                LocationModeProvider.NONE -> LocationModeController.NONE
                LocationModeProvider.FOLLOW -> LocationModeController.FOLLOW
                LocationModeProvider.ADAPT -> LocationModeController.ADAPT
                else -> throw IllegalStateException("No such state")
            }
            pres.sensorsController.listener().start(
                pres.view, mapViewDelegate, pres.orientationEventBus,
                pres::onSensorsEvent
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.let { pres ->
            pres.mapDelegate?.unsubscribe(pres::onMapEvent)
            pres.myLocationBtnEventBus.unsubscribe(pres::onCurrentLocationBtnClick)
            pres.sensorsController.listener().stop()
            pres.view = null
            pres.mapDelegate = null
        }
        presenter = null
    }


    /**
     * Меняет иконки компаса по состоянию с учётом ночной темы
     */
    override
    fun setState(state: CompassState) {
        val isLight = (resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES

        // Only a dark system theme with autoNightMode turned off selects the _default drawables
        // and a transparent oval behind the dial. Every other combination, including night mode
        // with autoNightMode on, uses the plain drawables.
        if (!nightModeAware && !isLight) {
            if (state == CompassState.Blue) {
                arrowView.setImageResource(R.drawable.ic_comp_arrow_blue_default)
                backgroundView.setImageResource(R.drawable.ic_compass_background_blue_default)
                backgroundView.setBackgroundResource(R.drawable.ic_transparent_oval_default)
            } else {
                arrowView.setImageResource(R.drawable.ic_comp_arrow_black_default)
                backgroundView.setImageResource(R.drawable.ic_compass_background_black_default)
                backgroundView.setBackgroundResource(R.drawable.ic_transparent_oval_default)
            }
        } else {
            if (state == CompassState.Blue) {
                arrowView.setImageResource(R.drawable.ic_comp_arrow_blue)
                backgroundView.setImageResource(R.drawable.ic_compass_background_blue)
            } else {
                arrowView.setImageResource(R.drawable.ic_comp_arrow_black)
                backgroundView.setImageResource(R.drawable.ic_compass_background_black)
            }
        }
    }
}
