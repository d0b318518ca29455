package coroutines;

import kotlin.jvm.functions.Function2;

/**
 * Context for the coroutine, made of [Element] instances.
 */
public  interface CoroutineContext {

    /**
     * Returns the element with the given [key] from this context.
     */
    Element get(Key key);

    /**
     * Accumulates entries of this context starting with [initial] value and applying [operation]
     * to the current accumulator value and each element of this context.
     */
    Object fold(Object initial, Function2 operation);

    /**
     * Returns a context containing elements from this context and elements from other [context].
     */
    CoroutineContext plus(CoroutineContext context);

    /**
     * Returns a context containing elements from this context, but without an element with
     * the specified [key].
     */
    CoroutineContext minusKey(Key key);
}
