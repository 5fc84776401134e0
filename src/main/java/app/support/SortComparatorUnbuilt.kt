/*
 * OUT OF THE BUILD (README names it): the kinds of app.support.SortComparator that no file builds
 * (4, 5 and 7: orderings of R8-renamed library classes). Kept as they stood.
 */
package app.support

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.ActivityTransition

internal class SortComparatorUnbuilt(val value: Int) : Comparator<Any?> {

    override fun compare(left: Any?, right: Any?): Int {
        return when (value) {
            4 -> {
                val i = compareValues(
                    (left as wf.h_2).a,
                    (right as wf.h_2).a
                )
                i
            }
            5 -> {
                (left as x.f_2).b - (right as x.f_2).b
            }
            7 -> {
                val leftKey = left as ActivityTransition
                val rightKey = right as ActivityTransition
                Preconditions.checkNotNull(leftKey)
                Preconditions.checkNotNull(rightKey)
                // Order by a, then by b.
                if (leftKey.activityType != rightKey.activityType) {
                    // Only 1, 0 or -1 is returned: with equal a, b of 5 against 2 gives 1, and b
                    // of 2 against 5 falls through to -1.
                    if (leftKey.activityType >= rightKey.activityType) return 1
                } else {
                    if (leftKey.transitionType == rightKey.transitionType) return 0
                    if (leftKey.transitionType >= rightKey.transitionType) return 1
                }
                -1
            }
            else -> throw IllegalStateException("kind $value stands in SortComparator")
        }
    }
}
