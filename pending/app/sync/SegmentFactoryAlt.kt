/*
 * Holds, in a companion object, a lambda that builds a SemaphoreSegment from an id and
 * predecessor, passing 0 as third argument.
 */
package app.sync

class SegmentFactoryAlt {
    companion object {
        val CREATE_SEGMENT =
            { id: Long, prev: SemaphoreSegment? -> SemaphoreSegment(id, prev, 0) }
    }
}
