package coroutines;

/**
 * Interface representing a continuation after a suspension point.
 */
public interface Continuation {

    /**
     * Returns [CoroutineContext] that can be used by code which resumes coroutine
     */
     CoroutineContext getContext();

    /**
     * Resumes the execution of the correspondent coroutine passing the given result
     * as a return value of the last suspension point.
     */
    void resumeWith(Object result);
}
