package app.map.view

import adapter.CompassEvent
import adapter.MagnetometerEvent
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.adapter.MapLocation
import app.bridge.MessageHandlerBase
import app.logging.Logger
import app.zoom.MapMessageHandler
import com.squareup.moshi.Moshi
import compass.CompassPresenter
import concurrency.AsyncRunner
import concurrency.AsyncRunnerImpl
import errors.ErrorDispatcher
import errors.ErrorDispatcherImpl
import eventbus.LocationMessageHandler
import java.util.concurrent.ExecutorService
import mappresenter.MapPresenter
import mylocation.MyLocationBtnEventBus
import mylocation.MyLocationBtnState
import ru.brisarex.geo.mapssdk.map.webview.JsonEvent
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter
import ru.brisarex.geo.mapssdk.map.webview.SourcesAndLayersAdapter

/**
 * The objects one map view shares between its parts, each made on first use.
 */
class DependencyContainer {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    val executorService: Lazy<ExecutorService> = lazy { ExecutorFactory.singleThread.invoke() as ExecutorService }

    val asyncRunner: Lazy<AsyncRunner> = lazy { AsyncRunnerImpl(executorService.value, handler()) }

    internal val webViewEventBus: Lazy<MapMessageHandler> = lazy {
        MapMessageHandler(MapJsonEventConverter(), moshi().adapter(JsonEvent::class.java), handler())
    }

    val locationEventBus: Lazy<LocationMessageHandler> = lazy { LocationMessageHandler(handler(), MapLocation.EMPTY) }

    val orientationEventBus: Lazy<MessageHandlerBase<CompassEvent>> = lazy {
        MessageHandlerBase<CompassEvent>(handler(), MagnetometerEvent.None)
    }

    val myLocationBtnEventBus: Lazy<MyLocationBtnEventBus> = lazy {
        MyLocationBtnEventBus(handler(), MyLocationBtnState.None)
    }

    val mapConfig: Lazy<MapViewConfig> = lazy { MapDefaultsHolder.config }

    val errorDispatcher: ErrorDispatcher by lazy { ErrorDispatcherImpl() }

    var mapPresenter: MapPresenter? = null

    val compassPresenter: CompassPresenter by lazy {
        CompassPresenter(myLocationBtnEventBus.value, orientationEventBus.value)
    }

    fun errorDispatcher(): ErrorDispatcher = errorDispatcher

    fun handler(): Handler = mainHandler

    fun createLogger(context: Context): Logger = Logger("MapsSdk")

    companion object {
        private val moshi: Moshi by lazy { Moshi.Builder().build() }

        @JvmStatic
        fun moshi(): Moshi = moshi

        @JvmStatic
        internal fun sourcesAndLayersAdapter(): SourcesAndLayersAdapter = SourcesAndLayersAdapter(moshi())
    }
}
