/*
 * Sort order of the product list; ProductListFilter picks its comparator by ordinal (0 name, 1
 * quantity ascending, 2 quantity descending).
 */
package app.stock

enum class ProductEditOptions {
    NAME_ASC,
    QUANTITY_ASC,
    QUANTITY_DESC
}
