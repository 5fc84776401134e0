/*
 * Bundles unrelated orderings behind one Comparator. Each branch casts both arguments to its own
 * type, so a comparator must only sort elements of the type its value expects, or the cast throws.
 */
package app.support

import android.view.View
import app.sync.RemoteCategory
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.google.firebase.firestore.DocumentSnapshot

/**
 * Several comparators in one class; [value] picks the one [compare] applies.
 */
class SortComparator(val value: Int) : Comparator<Any?> {

    override fun compare(left: Any?, right: Any?): Int {
        return when (value) {
            // The arguments are swapped to put the newest first, and a missing or non-Long
            // createdAt counts as 0 and sorts last.
            0 -> {
                // Newest "createdAt" first.
                compareValues(
                    (right as Map<*, *>).get("createdAt") as? Long ?: 0L,
                    (left as Map<*, *>).get("createdAt") as? Long ?: 0L
                )
            }
            1 -> {
                val i = compareValues(
                    (left as RemoteCategory).updatedAt,
                    (right as RemoteCategory).updatedAt
                )
                i
            }
            // DELETE maps to 0 and everything else to 1, so deletions come first and, in a stable
            // sort, the other rows keep their order.
            2 -> {
                // "DELETE" operations sort first.
                compareValues(
                    if ((left as SyncQueueEntity).operation == "DELETE") 0 else 1,
                    if ((right as SyncQueueEntity).operation == "DELETE") 0 else 1
                )
            }
            3 -> {
                // Sorts in descending order of the pair's Double second value, so 0.9 sorts before
                // 0.4.
                compareValues(
                    (right as Pair<*, *>).second as Double,
                    (left as Pair<*, *>).second as Double
                )
            }
            6 -> {
                // Any Number is widened to Long, so Int and Long timestamps compare alike, and a
                // missing field counts as 0 and sorts first.
                val result = compareValues(
                    ((left as DocumentSnapshot).get("createdAt") as? Number)?.toLong() ?: 0L,
                    ((right as DocumentSnapshot).get("createdAt") as? Number)?.toLong() ?: 0L
                )
                result
            }
            4, 5, 7 -> throw IllegalStateException("SortComparator kind $value is built by no caller (SortComparatorUnbuilt keeps it)")
            else -> (left as View).top - (right as View).top
        }
    }
}
