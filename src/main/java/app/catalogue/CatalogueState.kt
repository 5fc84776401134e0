/*
 * Immutable value holding catalogue items, loading and search flags, the chosen category, the
 * query and the sort order.
 */
package app.catalogue

data class CatalogueState(
    val items: List<GlobalCatalogueItemUiModel>,
    val isLoading: Boolean,
    val hasSearched: Boolean,
    val selectedCategory: String,
    val searchQuery: String,
    val sortOrder: SortOrder
)
