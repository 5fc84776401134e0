/*
 * Whether the product list screen groups its rows (any chip but "ungrouped") or shows one flat list.
 */
package app.stock

enum class ProductGroupMode {
    GROUPED,
    UNGROUPED
}
