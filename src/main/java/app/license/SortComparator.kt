/*
 * Packs many unrelated sort orders into one Comparator, and the integer kind picks the branch that
 * compare runs. Callers must pass elements of the type that branch casts to, or the cast throws
 * ClassCastException. Most branches delegate to compareValues and swap their arguments to sort in
 * descending order.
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
import r0.i0_2
import java.util.Comparator
import java.util.Locale

/**
 * The kind never changes after construction, so an instance always applies the same ordering.
 */
class SortComparator(@JvmField val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val e1 = a as Map.Entry<String, Int>
            @Suppress("UNCHECKED_CAST")
            val e2 = b as Map.Entry<String, Int>
            compareValues(e1.key, e2.key)
        }
        1 -> (a as Long).compareTo(b as Long)
        2 -> {
            val e1 = a as CustomerLedgerEntity
            val e2 = b as CustomerLedgerEntity
            // The arguments are swapped so that later createdAt values come first, e.g. 200 before
            // 100.
            compareValues(e2.createdAt, e1.createdAt)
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
            val p1 = i0_2.g(o1)
            val p2 = i0_2.g(o2)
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
        8 -> {
            val c1 = a as CustomerEntity
            val c2 = b as CustomerEntity
            // Lowercasing with Locale.ROOT makes the name order ignore case and stay the same
            // whatever the device locale is.
            compareValues(c1.name.lowercase(Locale.ROOT), c2.name.lowercase(Locale.ROOT))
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
        12 -> {
            val string1 = a as ProductEntity
            val string2 = b as ProductEntity
            // The swapped Boolean comparison puts active products first, because false sorts
            // before true.
            compareValues(string2.isActive, string1.isActive)
        }
        13 -> {
            val string1 = a as ProductEntity
            val string2 = b as ProductEntity
            compareValues(string2.isActive, string1.isActive)
        }
        14 -> {
            val string1 = a as ProductEntity
            val string2 = b as ProductEntity
            compareValues(string2.isActive, string1.isActive)
        }
        15 -> {
            // Only the first component of each Pair is read, and higher balances come first.
            val cb1 = (a as Pair<*, *>).first as CustomerBalance
            val cb2 = (b as Pair<*, *>).first as CustomerBalance
            compareValues(cb2.balance, cb1.balance)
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
        20 -> {
            val c1 = a as CustomerEntity
            val c2 = b as CustomerEntity
            compareValues(c1.name.lowercase(Locale.ROOT), c2.name.lowercase(Locale.ROOT))
        }
        // Both values are widened to Long and compared in reverse, so 7 comes before 3 and a mix
        // of Int and Long inputs still compares.
        21 -> compareValues(((b as Number).toLong()), (a as Number).toLong())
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
        26 -> {
            val i1 = a as CatalogueItemUiModel
            val i2 = b as CatalogueItemUiModel
            compareValues(i1.product.name.lowercase(Locale.ROOT), i2.product.name.lowercase(Locale.ROOT))
        }
        27 -> compareValues((a as CatalogueItemUiModel).product.price, (b as CatalogueItemUiModel).product.price)
        28 -> {
            val i1 = a as CatalogueItemUiModel
            val i2 = b as CatalogueItemUiModel
            // The arguments are swapped relative to kind 27, so the highest price comes first.
            compareValues(i2.product.price, i1.product.price)
        }
        else -> {
            // Any kind outside 0 to 28 lands here and orders map entries by their Int value,
            // ascending.
            val e1 = a as Map.Entry<*, *>
            val e2 = b as Map.Entry<*, *>
            (e1.value as Int).compareTo(e2.value as Int)
        }
    }

    companion object {
        @JvmField
        val LONG_ORDER = SortComparator(1)
    }
}
