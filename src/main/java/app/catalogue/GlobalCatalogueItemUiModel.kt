/*
 * Wraps a catalogue product with an in-store flag and an optional local image path.
 */
package app.catalogue

import com.oblelin.datafleepos.data.local.entity.MasterProductEntity

data class GlobalCatalogueItemUiModel(
    val product: MasterProductEntity,
    val isInStore: Boolean,
    val localImagePath: String?
)
