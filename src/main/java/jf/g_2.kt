/*
 * Creates a fresh semaphore segment with the given id, linked to its predecessor.
 */
package jf

import kotlinx.coroutines.sync.SemaphoreSegment

internal object g_2 : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
