/*
 * Creates one of several map services on each call, and the type number fixed at construction
 * chooses which one. Each call builds a new object. Branches draw shared parts such as the
 * handler, the executor service and the event buses from the owning DependencyContainer. Types 0
 * to 6 pick fixed services, and any other value builds the map message handler with a JSON event
 * adapter.
 */
package app.map.view

import app.adapter.ControlState
import app.adapter.MapLocation
import app.integration.MultiServiceAdapter
import app.zoom.MapMessageHandler
import concurrency.AsyncRunnerImpl
import composite.CallbackSet
import delay.DelayProvider
import errormapping.ErrorMapper
import errors.ErrorDispatcherImpl
import eventbus.ControlMessageHandler
import eventbus.LocationMessageHandler
import kotlin.jvm.internal.Lambda
import mylocation.MyLocationBtnController
import mylocation.MyLocationBtnEventBus
import mylocation.MyLocationBtnState
import pa.h0_2
import pa.k0_2
import presenter.MapPresenter
import qa.a_2
import responsemapping.ResponseMapper
import ru.brisarex.geo.mapssdk.map.webview.JsonEvent
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter

public class MapServiceFactory(
    public val owner: DependencyContainer,
    public val type: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = when (type) {
        0 -> AsyncRunnerImpl(owner.executorService.value, owner.handler())
        // The presenter takes both the location-button bus and the map event bus from the
        // container.
        1 -> MapPresenter(
            owner.myLocationBtnEventBus.value,
            CallbackSet(
                MultiServiceAdapter(18),
                ErrorMapper(19),
                ResponseMapper(19)
            ),
            DelayProvider(15),
            owner.mapEventBus.value,
            MultiServiceAdapter(15)
        )
        2 -> {
            // The handler is still resolved, but the dispatcher takes no arguments.
            owner.handler()
            ErrorDispatcherImpl()
        }
        // Types 3, 5 and 6 each pair the shared handler with the starting state the handler begins
        // from.
        3 -> LocationMessageHandler(owner.handler(), MapLocation.EMPTY)
        4 -> {
            // Both buses are initialized first; the controller itself takes no arguments.
            owner.locationEventBus.value
            owner.myLocationBtnEventBus.value
            MyLocationBtnController()
        }
        5 -> MyLocationBtnEventBus(owner.handler(), MyLocationBtnState.None)
        6 -> ControlMessageHandler(owner.handler(), ControlState.DEFAULT)
        else -> {
            val eventConverter = MapJsonEventConverter()
            // newBuilder keeps the shared Moshi setup, so the extra factory is added only to the
            // copy built here and the shared instance stays unchanged.
            val builder = DependencyContainer.moshi().newBuilder()
            builder.add(h0_2(a_2()))
            val eventAdapter = builder.build().adapter(JsonEvent::class.java)
            MapMessageHandler(eventConverter, eventAdapter, owner.handler())
        }
    }
}
