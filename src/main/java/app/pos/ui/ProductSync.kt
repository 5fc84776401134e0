/*
 * Implements a suspending two-argument function whose behaviour is chosen by kind. With kind 0 it
 * pairs the first list with the most recent non-null second list, keeping that list in the
 * ObjectRef holder between calls. Any other kind turns a CatalogueDraftState and a SortOrder into
 * a CatalogueState. It indexes store products by barcode and by name, tags each raw product with
 * whether it appears in the store and with its image path, orders the result by the chosen sort,
 * and adds the view model's current search query.
 */
package app.pos.ui

import app.catalogue.CatalogueDraftState
import app.catalogue.GlobalCatalogueItemUiModel as CatalogueItemUiModel
import app.catalogue.CatalogueState
import app.catalogue.ProductSearchViewModel
import app.catalogue.SortOrder
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import kotlin.jvm.internal.Ref
import app.license.SortComparator
import java.util.Locale

class ProductSync(
    private val kind: Int,
    private val holder: Any,
) : suspend (Any?, Any?) -> Any? {

    override suspend fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        // Parar ihop listorna och behåller den senaste icke-null-listan.
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val oldItems = first as List<Any?>
            @Suppress("UNCHECKED_CAST")
            val newItems = second as List<Any?>?
            @Suppress("UNCHECKED_CAST")
            val stateHolder = holder as Ref.ObjectRef<List<Any?>?>
            // A null second argument leaves the remembered list in place, so calls with [a] and
            // then null both pair with [a]; the ObjectRef must outlive single calls for this.
            if (newItems != null) stateHolder.element = newItems
            Pair(oldItems, stateHolder.element)
        }

        // Bygger katalogens tillstånd från produkterna och vald sortering.
        else -> {
            @Suppress("UNCHECKED_CAST")
            val forked = first as CatalogueDraftState
            val category = second as SortOrder
            val vm = holder as ProductSearchViewModel

            // Uppslagstabeller över butikens produkter, på streckkod och på namn.
            val byBarcode = HashMap<String, String?>()
            val byName = HashMap<String, String?>()
            for (store in forked.storeProducts) {
                val key = store.barcode.trim()
                val imagePath = store.imagePath
                // Blank keys are skipped, and a later store product with the same key overwrites
                // the earlier image path.
                if (key.isNotBlank()) byBarcode[key] = imagePath
                // Names are trimmed and lowercased with Locale.ROOT, so " Milk" and "milk" give
                // the same key whatever the device locale.
                val nameKey = store.name.trim().lowercase(Locale.ROOT)
                if (nameKey.isNotBlank()) byName[nameKey] = imagePath
            }

            // Matcha på streckkod först, sedan på namn.
            val uiItems = forked.rawProducts.map { product: MasterProductEntity ->
                val barcodeKey = product.barcode.trim()
                val nameKey = product.name.trim().lowercase(Locale.ROOT)
                val resolvedImagePath: String? = when {
                    // containsKey is used instead of a null check because a stored image path may
                    // be null; a barcode match without an image gives null here and does not fall
                    // through to the name lookup.
                    barcodeKey.isNotBlank() && byBarcode.containsKey(barcodeKey) -> byBarcode[barcodeKey]
                    nameKey.isNotBlank() && byName.containsKey(nameKey) -> byName[nameKey]
                    else -> null
                }
                // A product counts as in the store if either its barcode key or its name key is
                // present, even when the resolved image path is null.
                val matchedInStore =
                    if (barcodeKey.isNotBlank() && barcodeKey in byBarcode.keys) true
                    else nameKey.isNotBlank() && nameKey in byName.keys
                CatalogueItemUiModel(product, matchedInStore, resolvedImagePath)
            }
            // Ordinal 0 keeps the raw product order; ordinals 1 to 3 sort with SortComparator
            // given 26, 27 or 28, and any other ordinal throws.
            val sortedItems = when (category.ordinal) {
                0 -> uiItems
                1 -> uiItems.sortedWith(SortComparator(26))
                2 -> uiItems.sortedWith(SortComparator(27))
                3 -> uiItems.sortedWith(SortComparator(28))
                else -> throw NoWhenBranchMatchedException()
            }
            // The search query is read from the view model when the state is built, not passed in
            // with the arguments.
            CatalogueState(
                items = sortedItems,
                isLoading = forked.loading,
                isSearched = forked.searched,
                sortOrder = forked.category,
                searchQuery = vm.searchQueryState.value,
                sortOption = category,
            )
        }
    }
}
