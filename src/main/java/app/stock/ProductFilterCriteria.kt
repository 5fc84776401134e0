/*
 * Groups the status filter, restock-only flag and sort mode into one value.
 */
package app.stock

data class ProductFilterCriteria(
    val activeFilter: ProductStatusFilter,
    val showRestockOnly: Boolean,
    val sortMode: ProductEditOptions
)
