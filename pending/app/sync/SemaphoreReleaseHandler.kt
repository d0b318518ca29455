/*
 * Releases a SemaphoreImpl when invoked with a Throwable. Mode 0 releases at once; any other mode
 * first sets the field behind SemaphoreImpl.updater to null, then releases. Both paths cast the
 * argument, so a non-Throwable argument throws ClassCastException before anything is released.
 */
package app.sync

import functions.OneArgFunction

class SemaphoreReleaseHandler(
    val semaphore: SemaphoreImpl,
    cancelHandler: CancelHandler,
    val callback: Int
) : OneArgFunction {
    override fun invoke(p1: Any?) {
        if (callback == 0) {
            val e = p1 as Throwable
            semaphore.release(null)
            return
        }
        // Any other mode clears the owner first, then releases
        val e = p1 as Throwable
        SemaphoreImpl.updater.set(semaphore, null)
        semaphore.release(null)
    }
}
