package coroutines;

/**
 * An element of the [CoroutineContext]. An element of the coroutine context is a context by itself.
 */
public interface Element extends CoroutineContext{

    /**
     * A key of this coroutine context element.
     */
    Key getKey();

}
