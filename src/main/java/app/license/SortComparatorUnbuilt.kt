/*
 * OUT OF THE BUILD (README names it): the orderings of app.license.SortComparator that no caller uses
 * any more (several sort library-internal records under minified names). Kept as they stood.
 */
package app.license
import android.view.View
import app.catalogue.CatalogueItemUiModel
import app.holder.TagHolder
import app.holder.ValueHolder
import app.model.CartItemModifier
import app.model.CustomerBalance
import app.model.DailySalesTotal
import app.model.HourlySalesTotal
import app.catalogue.SortOrder
import app.stock.BarcodeCandidate
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import m2.q_2
import m2.y_2
import androidx.core.view.ViewCompat
import java.util.Comparator
import java.util.Locale

internal class SortComparatorUnbuilt(@JvmField val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val e1 = a as Map.Entry<String, Int>
            @Suppress("UNCHECKED_CAST")
            val e2 = b as Map.Entry<String, Int>
            compareValues(e1.key, e2.key)
        }
        3 -> {
            val e1 = a as SaleEntity
            val e2 = b as SaleEntity
            compareValues(e2.createdAt, e1.createdAt)
        }
        4 -> {
            // Higher Z first
            val o1 = a as View
            val o2 = b as View
            val p1 = ViewCompat.getZ(o1)
            val p2 = ViewCompat.getZ(o2)
            when {
                p1 > p2 -> -1
                p1 < p2 -> 1
                else -> 0
            }
        }
        // indexOf gives -1 for a string that is not in SortOrder.order, so unlisted strings sort
        // ahead of every listed one. For example, a string listed at index 2 against an unlisted
        // one gives 2 - (-1) = 3, which places the unlisted string first.
        5 -> SortOrder.order.indexOf(a as String) - SortOrder.order.indexOf(b as String)
        6 -> (a as q_2).a - (b as q_2).a
        7 -> {
            val s1 = a as y_2
            val s2 = b as y_2
            // Elements with a non-null d come first, then those whose a is true, then higher b.
            // Ties fall back to ascending c. For example, b values of 5 and 3 give 3 - 5 = -2, so
            // the element with 5 leads.
            if ((s1.d == null) != (s2.d == null)) {
                if (s1.d != null) -1 else 1
            } else if (s1.a != s2.a) {
                if (s1.a) -1 else 1
            } else {
                val pr = s2.b - s1.b
                if (pr != 0) pr else s1.c - s2.c
            }
        }
        9 -> {
            val m1 = a as CartItemModifier
            val m2 = b as CartItemModifier
            compareValues(m1.modifierId, m2.modifierId)
        }
        10 -> {
            val c1 = a as BarcodeCandidate
            val c2 = b as BarcodeCandidate
            compareValues(c1.priority, c2.priority)
        }
        11 -> {
            val s1 = a as String
            val s2 = b as String
            // Strings that start with "89" score 1 and all others score 0, so the prefixed strings
            // move after the rest, with no ordering inside either group.
            compareValues(if (s1.startsWith("89")) 1 else 0, if (s2.startsWith("89")) 1 else 0)
        }
        16 -> {
            val e1 = a as SaleEntity
            val e2 = b as SaleEntity
            compareValues(e2.createdAt, e1.createdAt)
        }
        17 -> {
            val d1 = a as DailySalesTotal
            val d2 = b as DailySalesTotal
            compareValues(d1.dayKey, d2.dayKey)
        }
        18 -> {
            val d1 = a as DailySalesTotal
            val d2 = b as DailySalesTotal
            // The arguments are swapped relative to kind 17, so the latest dayKey comes first.
            compareValues(d2.dayKey, d1.dayKey)
        }
        19 -> {
            val h1 = a as HourlySalesTotal
            val h2 = b as HourlySalesTotal
            compareValues(h1.hourOfDay, h2.hourOfDay)
        }
        22 -> compareValues(
            (a as Map.Entry<*, *>).key as Int,
            (b as Map.Entry<*, *>).key as Int
        )
        23 -> {
            val e1 = a as Map.Entry<*, *>
            val e2 = b as Map.Entry<*, *>
            compareValues(e1.key as Int, e2.key as Int)
        }
        24 -> compareValues(
            (a as ValueHolder).value,
            (b as ValueHolder).value
        )
        25 -> {
            val tagHolder1 = a as TagHolder
            val tagHolder2 = b as TagHolder
            compareValues(tagHolder1.tag, tagHolder2.tag)
        }
        else -> {
            // Any kind outside 0 to 28 lands here and orders map entries by their Int value,
            // ascending.
            val e1 = a as Map.Entry<*, *>
            val e2 = b as Map.Entry<*, *>
            (e1.value as Int).compareTo(e2.value as Int)
        }
    }
}
