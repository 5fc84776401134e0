/*
 * Same factory: builds a new SemaphoreSegment for id after prev.
 */
package jf

import kotlinx.coroutines.sync.SemaphoreSegment

internal object h_2 : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(id: Long, prev: SemaphoreSegment?) = SemaphoreSegment(id, prev, 0)
}
