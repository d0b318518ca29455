package app.bridge

import android.os.Handler

/**
 * A small event bus holding the latest value. Setting [currentRule] (from any thread, e.g. a
 * JavaScript interface thread) posts the value to [handler]'s thread, stores it there and passes
 * it to every subscriber.
 */
open class MessageHandlerBase<T>(private val handler: Handler, initial: T) {
    private val subscribers = java.util.concurrent.CopyOnWriteArrayList<(T) -> Unit>()

    @Volatile
    private var value: T = initial

    var currentRule: T
        get() = value
        set(rule) {
            handler.post {
                value = rule
                for (subscriber in subscribers) subscriber(rule)
            }
        }

    fun subscribe(listener: (T) -> Unit) {
        subscribers.add(listener)
    }

    fun unsubscribe(listener: (T) -> Unit) {
        subscribers.remove(listener)
    }
}
