/*
 * Supplies a lambda that builds a SemaphoreSegment from its id and predecessor, always passing 0
 * as the third argument.
 */
package app.sync

val CREATE_SEGMENT =
    { id: Long, prev: SemaphoreSegment? -> SemaphoreSegment(id, prev, 0) }
