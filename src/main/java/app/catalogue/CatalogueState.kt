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
) {
    /** What the catalogue screen shows for a state (ProductSearchViewModel.uiState). */
    sealed interface Screen { val isLoading: Boolean }
    object Idle : Screen { override val isLoading = false }
    object Loading : Screen { override val isLoading = true }
    data class Success(val products: List<GlobalCatalogueItemUiModel>) : Screen { override val isLoading = false }
    object Empty : Screen { override val isLoading = false }
    data class Error(val message: String) : Screen { override val isLoading = false }
}
