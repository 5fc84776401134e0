/*
 * What happens on the catalogue screen, both ways: the screen's requests to ProductSearchViewModel
 * (Search, AddToStore, LoadStarterPack, through onEvent) and the one-off results the view model sends
 * on mutableEvents (ProductAdded, CatalogueError).
 */
package app.catalogue

import com.oblelin.datafleepos.data.local.entity.MasterProductEntity

sealed interface CatalogueEvent {
    data class Search(val query: String) : CatalogueEvent
    data class AddToStore(val product: MasterProductEntity) : CatalogueEvent
    data class LoadStarterPack(val packId: String) : CatalogueEvent
}
