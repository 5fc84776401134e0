/*
 * Provides one Comparator that switches on kind to choose among twelve orderings. Most kinds first
 * call the delegate comparator and use a field only as a tie-breaker. Kind 4 instead orders by a
 * rank function, and kind 10 orders toggle-group buttons. Kind values outside 0 to 11 fall through
 * to the same phone ordering as kind 3. Each branch casts its arguments, so passing the wrong
 * element type throws ClassCastException.
 */
package app.repository

import app.model.AlertPriority
import app.model.AppNotification
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.util.Comparator
import java.util.Locale

class SortComparator2(private val delegate: Any, private val kind: Int) : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
        when (kind) {
            0 -> {
                // On a tie, CRITICAL alerts come first because the arguments are swapped: if only
                // o is critical, compareValues(false, true) gives -1.
                var result = (delegate as Comparator<Any?>).compare(o, o1)
                if (result == 0) {
                    result = compareValues(
                        (o1 as AppNotification).priority == AlertPriority.CRITICAL,
                        (o as AppNotification).priority == AlertPriority.CRITICAL,
                    )
                }
                return result
            }
            1 -> {
                // This works the same way as kind 0, but places WARNING alerts first on a tie.
                var result = (delegate as Comparator<Any?>).compare(o, o1)
                if (result == 0) {
                    result = compareValues(
                        (o1 as AppNotification).priority == AlertPriority.WARNING,
                        (o as AppNotification).priority == AlertPriority.WARNING,
                    )
                }
                return result
            }
            2 -> {
                // The swapped arguments make ties sort by descending timestamp.
                val result = (delegate as Comparator<Any?>).compare(o, o1)
                return if (result == 0) {
                    compareValues(
                        (o1 as AppNotification).timestamp,
                        (o as AppNotification).timestamp,
                    )
                } else {
                    result
                }
            }
            3 -> {
                // Ties sort by ascending phone, and compareValues places a null phone before any
                // non-null value.
                val result = (delegate as Comparator<Any?>).compare(o, o1)
                return if (result == 0) {
                    compareValues(
                        (o as CustomerEntity).phone,
                        (o1 as CustomerEntity).phone,
                    )
                } else {
                    result
                }
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val rank = delegate as (Any?) -> Int
                // A lower rank sorts first; for example, ranks 2 and 5 give -3, so o comes before
                // o1.
                val diff = rank(o) - rank(o1)
                return if (diff == 0) {
                    // Equal ranks fall back to the class name, which makes the order among
                    // different types stable.
                    o!!::class.java.name.compareTo(o1!!::class.java.name)
                } else {
                    diff
                }
            }
            5 -> {
                // Ties put the shorter name first.
                val result = (delegate as Comparator<Any?>).compare(o, o1)
                return if (result == 0) {
                    compareValues(
                        (o as ProductEntity).name.length,
                        (o1 as ProductEntity).name.length,
                    )
                } else {
                    result
                }
            }
            6 -> {
                // Ties put the shorter string first; for example, "ab" sorts before "abc".
                val result = (delegate as Comparator<Any?>).compare(o, o1)
                return if (result == 0) {
                    compareValues(
                        (o as String).length,
                        (o1 as String).length,
                    )
                } else {
                    result
                }
            }
            7 -> {
                // Ties compare names lowercased with Locale.ROOT, which makes the order
                // case-insensitive and independent of the device locale.
                var result = (delegate as Comparator<Any?>).compare(o, o1)
                if (result == 0) {
                    result = compareValues(
                        (o as ProductEntity).name.lowercase(Locale.ROOT),
                        (o1 as ProductEntity).name.lowercase(Locale.ROOT),
                    )
                }
                return result
            }
            8 -> {
                // Ties sort by ascending stock quantity.
                val result = (delegate as Comparator<Any?>).compare(o, o1)
                return if (result == 0) {
                    compareValues(
                        (o as ProductEntity).stockQuantity,
                        (o1 as ProductEntity).stockQuantity,
                    )
                } else {
                    result
                }
            }
            9 -> {
                // The swapped arguments make ties sort by descending stock quantity, the reverse
                // of kind 8.
                val result = (delegate as Comparator<Any?>).compare(o, o1)
                return if (result == 0) {
                    compareValues(
                        (o1 as ProductEntity).stockQuantity,
                        (o as ProductEntity).stockQuantity,
                    )
                } else {
                    result
                }
            }
            10 -> {
                val button = o as MaterialButton
                val button1 = o1 as MaterialButton
                val group = delegate as MaterialButtonToggleGroup
                // Boolean ordering puts false before true, so unchecked buttons come before
                // checked ones, and then unpressed before pressed.
                var compareTo = button.isChecked.compareTo(button1.isChecked)
                if (compareTo == 0) {
                    compareTo = button.isPressed.compareTo(button1.isPressed)
                    if (compareTo == 0) {
                        // As a last resort, buttons follow their child position in the group.
                        compareTo = group
                            .indexOfChild(button)
                            .compareTo(group.indexOfChild(button1))
                    }
                }
                return compareTo
            }
            11 -> {
                // The swapped arguments make ties sort by descending Pair.second.
                val result = (delegate as Comparator<Any?>).compare(o, o1)
                return if (result == 0) {
                    compareValues(
                        (o1 as Pair<*, *>).second as Comparable<Any>?,
                        (o as Pair<*, *>).second as Comparable<Any>?,
                    )
                } else {
                    result
                }
            }
            else -> {
                // This branch repeats the kind 3 ordering for any unmatched kind.
                val result = (delegate as Comparator<Any?>).compare(o, o1)
                return if (result == 0) {
                    compareValues(
                        (o as CustomerEntity).phone,
                        (o1 as CustomerEntity).phone,
                    )
                } else {
                    result
                }
            }
        }
    }
}
