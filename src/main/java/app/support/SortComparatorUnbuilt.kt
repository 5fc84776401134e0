/*
 * OUT OF THE BUILD (README names it): the kinds of app.support.SortComparator that no file builds
 * (4, 5 and 7: orderings of R8-renamed library classes). Kept as they stood.
 */
package app.support

import com.google.android.gms.common.internal.i0_2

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
                val leftKey = left as y9.b_2
                val rightKey = right as y9.b_2
                i0_2.h(leftKey)
                i0_2.h(rightKey)
                // Order by a, then by b.
                if (leftKey.a != rightKey.a) {
                    // Only 1, 0 or -1 is returned: with equal a, b of 5 against 2 gives 1, and b
                    // of 2 against 5 falls through to -1.
                    if (leftKey.a >= rightKey.a) return 1
                } else {
                    if (leftKey.b == rightKey.b) return 0
                    if (leftKey.b >= rightKey.b) return 1
                }
                -1
            }
            else -> throw IllegalStateException("kind $value stands in SortComparator")
        }
    }
}
