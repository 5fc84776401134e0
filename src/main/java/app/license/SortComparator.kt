/*
 * Packs many unrelated sort orders into one Comparator, and the integer kind picks the branch that
 * compare runs. Callers must pass elements of the type that branch casts to, or the cast throws
 * ClassCastException. Most branches delegate to compareValues and swap their arguments to sort in
 * descending order.
 */
package app.license

import app.catalogue.GlobalCatalogueItemUiModel as CatalogueItemUiModel
import app.model.CustomerBalance
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import java.util.Comparator
import java.util.Locale

/**
 * The kind never changes after construction, so an instance always applies the same ordering.
 */
class SortComparator(@JvmField val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        1 -> (a as Long).compareTo(b as Long)
        2 -> {
            val e1 = a as CustomerLedgerEntity
            val e2 = b as CustomerLedgerEntity
            // The arguments are swapped so that later createdAt values come first, e.g. 200 before
            // 100.
            compareValues(e2.createdAt, e1.createdAt)
        }
        8 -> {
            val c1 = a as CustomerEntity
            val c2 = b as CustomerEntity
            // Lowercasing with Locale.ROOT makes the name order ignore case and stay the same
            // whatever the device locale is.
            compareValues(c1.name.lowercase(Locale.ROOT), c2.name.lowercase(Locale.ROOT))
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
        20 -> {
            val c1 = a as CustomerEntity
            val c2 = b as CustomerEntity
            compareValues(c1.name.lowercase(Locale.ROOT), c2.name.lowercase(Locale.ROOT))
        }
        // Both values are widened to Long and compared in reverse, so 7 comes before 3 and a mix
        // of Int and Long inputs still compares.
        21 -> compareValues(((b as Number).toLong()), (a as Number).toLong())
        26 -> {
            val i1 = a as CatalogueItemUiModel
            val i2 = b as CatalogueItemUiModel
            compareValues(i1.product.name.lowercase(Locale.ROOT), i2.product.name.lowercase(Locale.ROOT))
        }
        27 -> compareValues((a as CatalogueItemUiModel).product.mrp, (b as CatalogueItemUiModel).product.mrp)
        28 -> {
            val i1 = a as CatalogueItemUiModel
            val i2 = b as CatalogueItemUiModel
            // The arguments are swapped relative to kind 27, so the highest price comes first.
            compareValues(i2.product.mrp, i1.product.mrp)
        }
        // The orderings no caller uses stand in SortComparatorUnbuilt.kt, out of the build.
        else -> throw IllegalArgumentException("SortComparator kind $kind")
    }

    companion object {
        @JvmField
        val LONG_ORDER = SortComparator(1)
    }
}
