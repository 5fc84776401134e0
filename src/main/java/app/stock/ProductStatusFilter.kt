/*
 * Which products the product list shows by their active flag.
 */
package app.stock

enum class ProductStatusFilter {
    ALL,
    ACTIVE,
    INACTIVE
}
