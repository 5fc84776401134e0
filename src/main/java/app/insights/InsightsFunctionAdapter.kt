/*
 * Dispatches a one-argument call by kind. Kinds 0 and 2 format a number through the insights or
 * reports fragment, kind 1 works on the observers of the bound receiver, and any other kind passes
 * a Throwable to the receiver.
 */
package app.insights

import com.oblelin.datafleepos.ui.insights.AiInsightsFragment
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import androidx.room.InvalidationTracker
import n2.m_2
import ze.i1_2

/**
 * One-argument function reference bound to [receiver]; [kind] selects which target is invoked.
 */
internal class InsightsFunctionAdapter(
  private val receiver: Any,
  private val kind: Int
) : (Any?) -> Any? {
  override fun invoke(p1: Any?): Any? {
    return when (kind) {
      // Kinds 0 and 2 take any Number, such as an Int or Long, by widening it to Double; a
      // non-number argument fails the cast with ClassCastException.
      0 -> AiInsightsFragment.formatAmount((p1 as Number).toDouble())
      1 -> {
        val tracker = receiver as InvalidationTracker
        // The lock is released in finally, so the snapshot below is iterated without holding it.
        val lock = tracker.d
        lock.lock()
        val observers: List<Any?>
        try {
          // Snapshot the registered observers while holding the lock.
          observers = tracker.c.values.toList()
        } finally {
          lock.unlock()
        }
        val iterator = observers.iterator()
        if (iterator.hasNext()) {
          iterator.next() as m_2
          throw NullPointerException()
        }
        Unit
      }
      2 -> ReportsFragment.formatAmount((p1 as Number).toDouble())
      else -> {
        (receiver as i1_2).k(p1 as Throwable)
        Unit
      }
    }
  }
}
